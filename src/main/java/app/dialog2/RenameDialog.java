/*
 * Builds a small rename form in code: an edit field holding the audio's title, fully selected, and
 * cancel and OK buttons. OK checks the trimmed title in order: empty, unchanged, containing a
 * forbidden character, or already used in the same folder with the same extension. Every refusal
 * shows a message and leaves the dialog open. A title that passes closes the dialog, and the
 * rename goes to RingtoneUtils only when the host is a BaseActivity.
 */
package app.dialog2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.util.RingtoneUtils;
import app.ui.ThemedDialogFragment;
import app.util.FileUtils;
import app.util.ToastUtil;

import tool.music.ringtonemaker.R;

/**
 * Asks for a new title for one audio file and renames the file (in its own folder, keeping its
 * extension). An empty or taken title is refused; an unchanged one just closes the dialog.
 */
public class RenameDialog extends ThemedDialogFragment implements View.OnClickListener {
    /**
     * Each character of the title is looked up in this string; any hit refuses the name.
     */
    private static final String ILLEGAL_CHARACTERS = "\\/:*?\"<>|";

    private Audio audio;
    private EditText nameEdit;
    private View okButton;

    public static RenameDialog newInstance(Audio audio) {
        RenameDialog dialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("audio", audio);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Same as newInstance; the audio travels only in the arguments bundle.
     */
    public static RenameDialog create(Audio audio) {
        return newInstance(audio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            audio = bundle.getParcelable("audio");
        }
        // Without an audio an empty one is used, so getTitle and getPath below have an object to
        // work on.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the 20 dp of the other sides, e.g. 60 px and 30 px at density 3.
        root.setPadding(padding, padding, padding, padding / 2);

        nameEdit = new EditText(inflater.getContext());
        nameEdit.setSingleLine(true);
        nameEdit.setTag("dialogEditText");
        nameEdit.setText(audio.getTitle());
        // The whole title is selected so that typing replaces it.
        nameEdit.selectAll();
        root.addView(nameEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = createButton(buttons, R.string.cancel);
        cancel.setOnClickListener(this);
        okButton = createButton(buttons, R.string.ok);
        okButton.setOnClickListener(this);
        return root;
    }

    private static TextView createButton(LinearLayout parent, int textRes) {
        TextView button = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(textRes);
        button.setTag("dialogButton");
        parent.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Any view but OK, that is the cancel button, just closes.
        if (v != okButton) {
            dismiss();
            return;
        }
        // Trimmed first, so "  song  " equals a title "song", and spaces alone count as empty.
        String title = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(activity, R.string.filename_null);
            return;
        }
        if (title.equals(audio.getTitle())) {
            dismiss();
            return;
        }
        // E.g. "a:b" is refused when the scan reaches index 1.
        for (int i = 0; i < title.length(); i++) {
            if (ILLEGAL_CHARACTERS.indexOf(title.charAt(i)) >= 0) {
                ToastUtil.show(activity, R.string.input_error);
                return;
            }
        }
        // a name taken in the same folder is refused, as when a clip is saved
        File parent = new File(audio.getPath()).getParentFile();
        // The new name is the title plus the current file's extension as getFileExtension returns
        // it, looked up in the audio's own folder.
        if (new File(parent, title + FileUtils.getFileExtension(audio.getPath(), true)).exists()) {
            ToastUtil.showMessage(activity, R.string.file_exists);
            return;
        }
        // Dismissed before renaming; the rename is skipped when the host is not a BaseActivity.
        dismiss();
        if (activity instanceof BaseActivity) {
            RingtoneUtils.renameAudio((BaseActivity) activity, audio, title);
        }
    }
}
