/*
 * Dialog button handler that dismisses the keyed dialog and resumes recording, but only if the
 * running flag is set.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;
import manager.RecordManager;

final class RecordStopClickListener implements DialogInterface.OnClickListener {
    final RecordActivity activity;
    final TextDialogParams audioSource;
    /**
     * running is shared with whoever built this listener, so its value is read when the button is
     * pressed, not when the listener is made.
     */
    final AtomicBoolean running;

    RecordStopClickListener(RecordActivity activity, TextDialogParams audioSource, AtomicBoolean running) {
        this.activity = activity;
        this.audioSource = audioSource;
        this.running = running;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseDialog.dismissForKey(this.activity, this.audioSource);
        // When running is false, the dialog just closes and the recording stays as it is.
        if (this.running.get()) {
            RecordManager.getInstance().resume();
        }
    }
}
