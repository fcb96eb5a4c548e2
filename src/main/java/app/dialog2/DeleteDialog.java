/*
 * Confirms deletion of the Audio items passed as the "audioList" argument. On OK, it hands the
 * whole list to RingtoneUtils.runBatchTask. The message names the item when there is exactly one
 * and uses a generic plural text otherwise.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import app.ringtone.util.RingtoneUtils;
import app.ui.ThemedDialogFragment;

import tool.music.ringtonemaker.R;

public class DeleteDialog extends ThemedDialogFragment implements View.OnClickListener {
    private ArrayList audioList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioList = bundle.getParcelableArrayList("audioList");
        }
        // A missing argument becomes an empty list, so the size check below and the isEmpty check
        // in onClick never see null.
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        View view = inflater.inflate(R.layout.dialog_delete, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        TextView message = view.findViewById(R.id.message);
        // Exactly one item gives confirm_delete formatted with that item's display name; zero or
        // several items give confirm_deletes.
        String text = audioList.size() == 1 ? ((BaseActivity) activity).getString(R.string.confirm_delete, ((Audio) audioList.get(0)).getDisplayName())
                : ((BaseActivity) activity).getString(R.string.confirm_deletes);
        message.setText(text);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                dismiss();
                // With an empty list, the dialog closes without running the batch task.
                if (!audioList.isEmpty()) {
                    RingtoneUtils.runBatchTask((BaseActivity) activity, audioList);
                }
                break;
            default:
                break;
        }
    }
}
