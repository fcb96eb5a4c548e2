/*
 * Confirm-button handler that dismisses the keyed dialog and then leaves one of two screens. Type
 * 0 cancels the running AudioEditor job and ends AudioRenderActivity. Any other type releases
 * AudioTrimActivity's clip controller, clears the shared clipboard manager, deletes
 * RingtoneMaker's temp files and ends the trim screen.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;
import app.editor.ClipboardManager;
import app.editor.RingtoneMaker;
import ringtone.audio.AudioEditor;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    final BaseActivity activity;
    final TextDialogParams audioSource;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TextDialogParams audioSource = this.audioSource;
        BaseActivity activity = this.activity;
        switch (this.type) {
            case 0:
                AudioRenderActivity renderActivity = (AudioRenderActivity) activity;
                // The dialog keyed by audioSource is dismissed before the activity ends, in both
                // branches.
                BaseDialog.dismissForKey(renderActivity, audioSource);
                AudioEditor.getInstance().cancel();
                AndroidUtil.end(renderActivity);
                return;
            default:
                // Every type other than 0 lands here, so the activity passed in must be an
                // AudioTrimActivity.
                AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
                BaseDialog.dismissForKey(trimActivity, audioSource);
                // clipController can be null, so release runs only when a controller exists.
                if (trimActivity.clipController != null) {
                    trimActivity.clipController.release();
                }
                ClipboardManager.getInstance().clear();
                RingtoneMaker.getInstance().getClass();
                // The shared clipboard and temp files are cleared before end closes the screen.
                RingtoneMaker.deleteTempFiles();
                AndroidUtil.end(trimActivity);
                return;
        }
    }

    public ConfirmDialogClickListener(BaseActivity activity, TextDialogParams audioSource, int type) {
        this.type = type;
        this.activity = activity;
        this.audioSource = audioSource;
    }
}
