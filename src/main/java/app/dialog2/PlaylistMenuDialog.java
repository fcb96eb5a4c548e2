/*
 * Shows a bottom-sheet menu for one row of the merge list, built in code as a title row and two
 * clickable items. Its arguments carry the list type, the row position and the audio; trim opens
 * the trim screen for the audio, and remove takes it out of the shared list held by the event bus.
 * Each click first dismisses the sheet, and nothing more happens when no audio was passed.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioMergeActivity2;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import app.editor.EventBus;
import app.ui.ThemedDialogFragment;

import tool.music.ringtonemaker.R;

/**
 * The menu of one row of a working list (the audios chosen for a merge): trim the audio, or take
 * it out of the list. The list screen follows the change through the event bus.
 */
public class PlaylistMenuDialog extends ThemedDialogFragment implements View.OnClickListener {
    private int type;
    private int position;
    private Audio audio;
    /**
     * Not kept in the arguments; when it is null the trim item opens from the dialog's own
     * activity instead.
     */
    private AudioMergeActivity2 mergeActivity;
    private View trimItem;
    private View removeItem;

    public static PlaylistMenuDialog newInstance(int type, int position, Audio audio) {
        PlaylistMenuDialog dialog = new PlaylistMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("position", position);
        bundle.putParcelable("audio", audio);
        dialog.setArguments(bundle);
        return dialog;
    }

    /** The merge screen that hosts the list, when there is one. */
    public void setActivity(AudioMergeActivity2 activity) {
        this.mergeActivity = activity;
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            // -1 marks a missing position, which the remove path treats as out of range and so
            // falls back to finding the audio by equality.
            position = bundle.getInt("position", -1);
            audio = bundle.getParcelable("audio");
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Text resource 0 makes a plain title row with no click listener, so only trim and remove
        // react to taps.
        TextView title = createItem(root, 0);
        title.setText(audio == null ? "" : audio.getTitle());
        title.setTag("dialogTitle");
        trimItem = createItem(root, R.string.main_tab_mp3cutter);
        removeItem = createItem(root, R.string.delete_music);
        return root;
    }

    private TextView createItem(LinearLayout parent, int textRes) {
        TextView item = new TextView(parent.getContext());
        // 16 dp of padding in pixels: at density 3 this is 48 px.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        if (textRes != 0) {
            item.setText(textRes);
            item.setTag("dialogItem");
            item.setOnClickListener(this);
        }
        parent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before acting, so the sheet closes even when the audio is missing.
        dismiss();
        if (audio == null) {
            return;
        }
        if (v == trimItem) {
            AudioTrimActivity.start(mergeActivity != null ? mergeActivity : activity, audio);
        } else if (v == removeItem) {
            EventBus bus = EventBus.getInstance();
            java.util.ArrayList<Audio> list = bus.getAudioList();
            // The row position wins when it still holds this audio; otherwise it is found by equality.
            Audio target = position >= 0 && position < list.size() && audio.equals(list.get(position)) ? list.get(position) : audio;
            // Removal goes through the bus so the list screen hears of it; e.g. position 2 holding
            // an equal audio removes that exact list element rather than the first equal one.
            bus.removeAudio(target);
        }
    }
}
