/*
 * Save dialog for a trimmed clip, where the user enters a file name and a ringtone type. The name
 * is proposed as the type label plus the audio name, made unique within the cutter folder. OK
 * checks that the name is not empty and that no file with that name and extension exists there,
 * then calls `AudioTrimActivity.saveAudio` with the type and name. A touch outside `save_layout`
 * dismisses the dialog, and the keyboard is hidden when the type popup opens and on every
 * dismissal.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.alertfactory.RingtoneHelper;
import app.skin.AdsManager;
import app.popup.OnRingtoneTypeListener;
import app.popup.RingtoneTypePopup;
import app.ringtone.InputUtils;
import app.text.StringConcat;
import app.ui.ThemedDialogFragment;
import app.util.FileUtils;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.File;

import tool.music.ringtonemaker.R;

public class SaveClipFragment extends ThemedDialogFragment implements View.OnClickListener, OnRingtoneTypeListener {

    private EditText nameEdit;

    private TextView typeView;

    private Audio audio;

    /**
     * When true, the output is always given ".mp3". Otherwise it keeps the source file's
     * extension.
     */
    private boolean enableFade;

    /**
     * Set-type code sent to `saveAudio`. It starts at 8, the value `onCreateView` also applies
     * with the first type label.
     */
    private int ringtoneType = 8;

    /**
     * The same extension is used when proposing names and when checking for an existing file, so
     * the two checks agree.
     */
    private String extension;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            audio = (Audio) extras.getParcelable("audio");
            enableFade = extras.getBoolean("enableFade");
        }
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View view = inflater.inflate(R.layout.dialog_save_clip, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.save_edit);
        RingtoneHelper.setInputFilter(nameEdit, 100);
        InputUtils.setup(nameEdit);

        typeView = (TextView) view.findViewById(R.id.ringtone_type);
        typeView.setOnClickListener(this);
        // Must be set before `setRingtoneType` on the next line, which builds paths with it.
        extension = enableFade ? ".mp3" : FileUtils.getFileExtension(audio.getPath(), true);
        setRingtoneType(8, R.string.ring_type_0);
        return view;
    }

    @Override
    protected Drawable createBackground() {
        // Color 0 is fully transparent, so the themed background comes only from `save_layout` in
        // `onViewCreated`.
        return new ColorDrawable(0);
    }

    @Override
    protected int getDialogGravity() {
        return -1;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mainView = view.findViewById(R.id.save_layout);
        mainView.setBackground(AdsManager.getInstance().getTheme().getDialogBackground());
        // The listener sits on the root view, so touches around `save_layout` close the dialog.
        view.setOnTouchListener(new DismissOnTouchListener( this, mainView));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel: {
                dismiss();
                break;
            }
            case R.id.dialog_button_ok: {
                String name = RingtoneHelper.getTextOrNull(nameEdit, false);
                // A missing or empty name shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, R.string.filename_null);
                    return;
                }
                // Also catches a name the user edited into one that is already taken, for example
                // "Ringtone_song" with ".mp3" when that file exists.
                if (FileUtils.exists2(AppHelpers.cutterFolder() + name + extension)) {
                    ToastUtil.showMessage(activity, R.string.file_exists);
                    return;
                }
                // If the host is not an `AudioTrimActivity`, the dialog just closes without
                // saving.
                if (activity instanceof AudioTrimActivity) {
                    ((AudioTrimActivity) activity).saveAudio(ringtoneType, name);
                }
                dismiss();
                break;
            }
            case R.id.ringtone_type: {
                // The keyboard is hidden before the popup is shown over the field.
                ViewStateUtils2.hideKeyboard(nameEdit, activity);
                (new RingtoneTypePopup((BaseActivity) activity, this)).show(v);
                break;
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers every way of closing, including a touch outside the layout and the cancel button.
        ViewStateUtils2.hideKeyboard(nameEdit, activity);
    }

    /**
     * Records the type code, shows its label and overwrites the name field with a free name. The
     * base name is "label_audioName", and "_1", "_2" and so on are appended until no such file
     * exists. For example, if "Ringtone_song.mp3" exists, it tries "Ringtone_song_1.mp3" and then
     * "_2". Each suffix is added to the base name, so suffixes never pile up.
     */
    public final void setRingtoneType(int type, int nameRes) {
        ringtoneType = type;
        typeView.setText(nameRes);
        String path = AppHelpers.cutterFolder();
        String tempName = audio.getName();
        tempName = getString(nameRes) + "_" + tempName;
        String anotherPath = StringConcat.concat(path, tempName).append(extension).toString();

        int position = 1;
        String newName = tempName;
        while (new File(anotherPath).exists()) {
            newName = tempName + "_" + (position);
            anotherPath = StringConcat.concat(path, newName).append(extension).toString();
            position++;
        }
        nameEdit.setText(newName);
    }
}
