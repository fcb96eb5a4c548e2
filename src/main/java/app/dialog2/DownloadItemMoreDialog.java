/*
 * Action menu for a downloaded audio passed under the "downloadAudio" argument. Play toggles
 * playback through PlayerManager, edit opens the trim screen and info opens DetailsDialog. The
 * three sound items and assign-to-contact all go through applyAudio. It first makes sure a copy of
 * the file exists under the "Local/" folder, named after the title. It then either sets that copy
 * as a system sound or opens the contacts page with an Audio pointing at it.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.editor.PlayerManager;
import app.output.OutputFileHandler;
import app.ringtone.RingtoneSetter;
import app.ui.ThemedDialogFragment;
import app.util.FileUtils;
import app.util.MediaUtils;
import app.util.ToastUtil;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.ContactsActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import tool.music.ringtonemaker.R;

public class DownloadItemMoreDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Set from the arguments in onCreateView; applyAudio fills a blank title into this instance
     * itself and edits a separate copy for everything else.
     */
    private Audio audio;

    @Override
    protected final float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected final Drawable getBackgroundDrawable() {
        int color = ((ColorDrawable) super.getBackgroundDrawable()).getColor();
        // Keeps the colour of the parent background, which must be a ColorDrawable for the cast,
        // and only adds rounded corners.
        return ToastUtil.createRoundedDrawable(androidx.core.view.f0_2.d(activity, 5f), color);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audio = bundle.getParcelable("downloadAudio");
        }
        View view = inflater.inflate(R.layout.dialog_download_item_more, container, false);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        view.findViewById(R.id.menu_item_info).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_ringtone).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_notifaction).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_alarm).setOnClickListener(this);
        view.findViewById(R.id.menu_item_assign_to_contact).setOnClickListener(this);

        TextView playTextView = view.findViewById(R.id.menu_item_play);
        playTextView.setOnClickListener(this);
        // Shows "pause" only when this audio is the player's current one and it is playing;
        // otherwise "play".
        playTextView.setText(PlayerManager.getInstance().getCurrentAudio().equals(audio) && PlayerManager.getInstance().isPlaying() ? R.string.main_audio_list_pause : R.string.main_audio_list_play);

        TextView titleTextView = view.findViewById(R.id.title);
        if (audio != null) titleTextView.setText(audio.getTitle());

        return view;
    }

    @Override
    public final void onClick(View v) {
        // Every item closes the menu before it acts.
        dismiss();
        // ringtone type: 8 ringtone, 4 notification, 2 alarm
        int mode;
        switch (v.getId()) {
            // Mode 1 makes applyAudio skip setting a system sound and end at the contacts page, so
            // the 8 passed here is not used on that path.
            case R.id.menu_item_assign_to_contact:
                applyAudio(8, 1);
                return;
            case R.id.menu_item_edit:
                // Playback is paused before the trim screen opens.
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                }
                AudioTrimActivity.start(activity, audio);
                return;
            case R.id.menu_item_set_ringtone:
                applyAudio(8, 0);
                return;
            case R.id.menu_item_info: {
                dismiss();
                // show info dialog
                Audio audio = this.audio;
                DetailsDialog dialog = new DetailsDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                dialog.setArguments(bundle);
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
            return;
            // Notification and alarm only pick the type code here and share the applyAudio call
            // after the switch, with mode 0.
            case R.id.menu_item_set_notifaction:
                mode = 4;
                break;
            case R.id.menu_item_set_alarm:
                mode = 2;
                break;
            case R.id.menu_item_play:
                if (audio != null) {
                    // A tap on the audio that is playing pauses it; in every other case the audio
                    // is handed to play.
                    if (PlayerManager.getInstance().getCurrentAudio().equals(audio) && PlayerManager.getInstance().isPlaying()) {
                        PlayerManager.getInstance().pause();
                    } else {
                        PlayerManager.getInstance().play(audio);
                    }
                }
                return;
            default:
                return;
        }
        applyAudio(mode, 0);
    }

    /**
     * ringtoneMode is the system sound type (8, 4 or 2); mode 0 sets that sound, and any other
     * mode opens the contacts page. Example: title "Bell" gives savePath rootFolder() +
     * "Local/Bell.mp3".
     */
    private void applyAudio(final int ringtoneMode, int mode) {
        // A blank title is replaced by the file name taken from the path, so the saved file still
        // gets a name.
        if (MediaUtils.isBlank(audio.getTitle())) {
            audio.setTitle(FileUtils.getFileName(audio.getPath(), false));
        }
        String path = android.support.v4.media.session.AppHelpers.rootFolder() + "Local/";

        String name = audio.getTitle() + ".mp3";
        String savePath = path + name;
        File file2 = new File(savePath);

        // The id is reset to -1; the new-file branch below never assigns another, so the contacts
        // page receives -1 on that path.
        Audio audio = this.audio.copy();
        audio.setId(-1);
        if (!file2.exists()) {
            // Taken before setPath below replaces the source path with savePath.
            final File file = new File(audio.getPath());
            audio.setPath(savePath);
            audio.setTitleKey(android.support.v4.media.session.AppHelpers.titleKey(audio.getTitle()));
            audio.setExtension(FileUtils.getFileExtension(savePath, false));
            audio.setFolderPath(new File(savePath).getParent());
            audio.setArtist("RingtoneMaker");
            audio.setAlbum("RingtoneMaker");
            audio.setMediaType(1);
            audio.setSourceType(1);
            audio.setFavorite(0);
            audio.setDateAdded(new Date().getTime());
            // The output handler is built from the rewritten metadata. A missing source file then
            // returns silently, with no toast and nothing written.
            OutputFileHandler mediaStoreOutputStream = android.support.v4.media.session.AppHelpers.outputFile(audio, null);
            if (!file.exists()) {
                return;
            }
            boolean result = true;
            // Copies in 4096-byte chunks until read returns -1 at end of stream; both streams are
            // closed by try-with-resources.
            try (InputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = mediaStoreOutputStream.openOutput(activity)) {
                byte[] bytes = new byte[4096];
                int length;
                while ((length = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, length);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // finish is called in every case, with result telling it whether the copy
                // succeeded.
                mediaStoreOutputStream.finish(activity, null, result);
            }
            // A failed copy stops here: no sound is set and the contacts page is not opened.
            if (!result) {
                return;
            }
            // Mode 0 ends here after setting the sound; any other mode goes on to the contacts
            // page below.
            if (mode == 0) {
                // The media id is looked up by the saved path after the output has been finished.
                RingtoneSetter.setRingtone(android.support.v4.media.session.AppHelpers.mediaId(getContext(), audio.getPath()), ringtoneMode, activity, true);
                return;
            }
        } else {
            // When the file already exists no copy is made. The ringtone is set from savePath, and
            // the contacts page receives a copy pointing at savePath.
            audio.setPath(savePath);
            int savedId = android.support.v4.media.session.AppHelpers.mediaId(getContext(), savePath);
            // Id 0 makes the contacts page use the file itself when the media store has no entry.
            audio.setId(savedId > 0 ? savedId : 0);
            if (mode == 0) {
                RingtoneSetter.setRingtone(savedId, ringtoneMode, activity, true);
                return;
            }
        }
        // go contact page
        ContactsActivity.start(activity, audio);
    }
}
