/*
 * Action menu for one audio from the "audio" argument, falling back to Audio.createEmpty() when
 * none was given. Every tap first dismisses the menu. Play, the three system sounds, contact,
 * share and edit act at once. Delete, rename, details and the senior item each build a follow-up
 * dialog, which is shown after the switch on the activity's fragment manager.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.editor.PlayerManager;
import app.ringtone.RingtoneSetter;
import app.ui.ThemedDialogFragment;
import app.ringtone.util.RingtoneUtils;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.ContactsActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class ItemMoreDialog extends ThemedDialogFragment implements View.OnClickListener {

    private Audio audio;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Same key that newInstance writes.
            audio = bundle.getParcelable("audio");
        }
        // From here on audio is never null, so the equals and getId calls below always have an
        // object.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View view = inflater.inflate(R.layout.dialog_item_more, container, false);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_ringtone).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_notifaction).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_alarm).setOnClickListener(this);
        view.findViewById(R.id.menu_item_assign_to_contact).setOnClickListener(this);
        view.findViewById(R.id.menu_item_delete).setOnClickListener(this);
        view.findViewById(R.id.menu_item_senior).setOnClickListener(this);
        view.findViewById(R.id.menu_item_rename).setOnClickListener(this);
        view.findViewById(R.id.menu_item_details).setOnClickListener(this);
        view.findViewById(R.id.menu_item_share).setOnClickListener(this);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);


        TextView playTextView = view.findViewById(R.id.menu_item_play);
        playTextView.setOnClickListener(this);
        // Label is "pause" only when the player is playing and this audio is its current one.
        playTextView.setText(PlayerManager.getInstance().isPlaying() && audio.equals(PlayerManager.getInstance().getCurrentAudio()) ? R.string.main_audio_list_pause : R.string.main_audio_list_play);

        TextView titleTextView = view.findViewById(R.id.title);
        if (audio != null) {
            titleTextView.setText(audio.getDisplayName());
        }

        return view;
    }

    @Override
    public final void onClick(View v) {
        dismiss();
        ThemedDialogFragment fragment = null;
        switch (v.getId()) {
            case R.id.menu_item_play:
                // A different audio is started with play; the current one has its state flipped by
                // togglePlay.
                if (!audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                    PlayerManager.getInstance().play(audio);
                } else {
                    PlayerManager.getInstance().togglePlay();
                }
                return;
            case R.id.menu_item_set_ringtone:
                // Uses the audio's own media id with type codes 8, 4 and 2, without the file copy
                // DownloadItemMoreDialog makes.
                RingtoneSetter.setRingtone(audio.getId(), 8, activity, true);
                return;
            case R.id.menu_item_set_notifaction:
                RingtoneSetter.setRingtone(audio.getId(), 4, activity, true);
                return;
            case R.id.menu_item_set_alarm:
                RingtoneSetter.setRingtone(audio.getId(), 2, activity, true);
                return;
            case R.id.menu_item_assign_to_contact:
                ContactsActivity.start(activity, audio);
                return;
            case R.id.menu_item_delete:
                // DeleteDialog takes a list, so the single audio is wrapped in one under
                // "audioList".
                ArrayList<Audio> audios = new ArrayList<>();
                audios.add(audio);
                fragment = new DeleteDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("audioList", audios);
                fragment.setArguments(bundle);
                break;
            case R.id.menu_item_rename:
                fragment = RenameDialog.newInstance(audio);
                break;
            case R.id.menu_item_details:
                fragment = new DetailsDialog();
                bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                fragment.setArguments(bundle);
                break;
            case R.id.menu_item_senior:
                fragment = new RingtoneTypeDialog();
                bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                fragment.setArguments(bundle);
                break;
            case R.id.menu_item_share:
                RingtoneUtils.shareAudio(activity, audio);
                // Share and edit break instead of returning, but fragment stays null for them, so
                // no extra dialog is shown.
                break;
            case R.id.menu_item_edit:
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                }
                AudioTrimActivity.start(activity, audio);
                break;
        }
        // Only delete, rename, details and senior set fragment; the activity must be a
        // BaseActivity for the cast.
        if (fragment != null) {
            fragment.show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }
    }

    /**
     * Puts the audio under "audio", the key onCreateView reads.
     */
    public static ItemMoreDialog newInstance(Audio audio) {
        ItemMoreDialog dialog = new ItemMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio", audio);
        dialog.setArguments(bundle);
        return dialog;
    }

}
