package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;
import manager.RecordManager;

final class RenderStopClickListener implements DialogInterface.OnClickListener {
    final RecordActivity activity;
    final TextDialogParams audioSource;
    final AtomicBoolean running;

    RenderStopClickListener(RecordActivity activity, TextDialogParams audioSource, AtomicBoolean running) {
        this.activity = activity;
        this.audioSource = audioSource;
        this.running = running;
    }

    /**
     * RecordManager resumes only when running was true at click time. The dialog is dismissed
     * either way.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseDialog.dismissForKey(this.activity, this.audioSource);
        if (this.running.get()) {
            RecordManager.getInstance().resume();
        }
    }
}
