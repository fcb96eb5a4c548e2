/*
 * Asks the user to confirm cancelling the audio task for the Audio passed as the "audio" argument.
 * While its view exists, it listens to the shared AudioEditor. It closes itself when that editor
 * reports the task cancelled, prepared or completed, so the question never outlives the task.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.ringtone.entity.Audio;
import ringtone.audio.AudioEditor;
import ringtone.audio.AudioTaskListener;

import app.ui.ThemedDialogFragment;

import tool.music.ringtonemaker.R;

public class CancelTaskDialog extends ThemedDialogFragment implements View.OnClickListener, AudioTaskListener {
    private Audio audio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audio = bundle.getParcelable("audio");
        }
        View view = inflater.inflate(R.layout.dialog_cancel_task, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Registered here and removed in onDestroy; without the removal the singleton editor would
        // keep a reference to, and keep calling into, a destroyed fragment.
        AudioEditor.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioEditor.getInstance().removeListener(this);
    }

    /**
     * This is the no-argument AudioTaskListener callback, not DialogFragment's onCancel.
     * dismissAllowingStateLoss lets the dialog close even if the callback arrives after the
     * fragment state was saved.
     */
    @Override
    public void onCancel() {
        if (getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPrepare(Audio audio) {
        if (getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProgress(Audio audio, int progress) {

    }

    @Override
    public void onCancelled(Audio audio) {

    }

    @Override
    public void onComplete(Audio audio) {
        if (getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break here: after asking the editor to cancel, control falls through to
            // the cancel button's dismiss. Without an audio argument, the dialog just closes.
            case R.id.dialog_button_ok:
                if (audio != null) {
                    AudioEditor.getInstance().cancelTask(audio);
                }
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
