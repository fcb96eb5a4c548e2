/*
 * Shows read-only details of one Audio from the "audio" argument: name, format, size, duration and
 * path. Each value sits in its own included row, and the OK button closes the dialog.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.entity.Audio;

import app.ringtone.util.RingtoneUtils;
import app.ui.ThemedDialogFragment;
import app.util.FileUtils;
import app.util.TimeUtils;

import tool.music.ringtonemaker.R;

public class DetailsDialog extends ThemedDialogFragment implements View.OnClickListener {
    private Audio audio;

    /**
     * Each row layout holds a name TextView and a content TextView; titleResId labels the row and
     * value fills it.
     */
    private static void bindRow(View section, int titleResId, String value) {
        TextView title = section.findViewById(R.id.name);
        TextView content = section.findViewById(R.id.content);
        title.setText(titleResId);
        content.setText(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audio = bundle.getParcelable("audio");
        }
        // Without an argument, an empty Audio from Audio.createEmpty is shown, so the getters
        // below are called on a non-null object.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View parent = inflater.inflate(R.layout.dialog_details, container, false);
        View ok = parent.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(this);
        bindRow(parent.findViewById(R.id.item_title), R.string.music_name, audio.getDisplayName());
        // The format shown is the file extension taken from the path, not a stored format field;
        // the false flag is passed straight to FileUtils.
        bindRow(parent.findViewById(R.id.item_format), R.string.music_form, FileUtils.getFileExtension(audio.getPath(), false));
        bindRow(parent.findViewById(R.id.item_size), R.string.music_size, RingtoneUtils.formatFileSize(activity, audio.getSize()));
        bindRow(parent.findViewById(R.id.item_time), R.string.music_duration, TimeUtils.formatDuration(audio.getDuration()));
        bindRow(parent.findViewById(R.id.item_path), R.string.music_path, audio.getPath());

        return parent;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
