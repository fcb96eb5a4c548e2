/*
 * Dialog button handler that discards the current recording and returns RecordActivity to its
 * start state without leaving the screen.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;
import manager.RecordManager;

final class RecordResetClickListener implements DialogInterface.OnClickListener {
    final RecordActivity activity;
    final TextDialogParams audioSource;

    RecordResetClickListener(RecordActivity activity, TextDialogParams audioSource) {
        this.activity = activity;
        this.audioSource = audioSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordActivity activity = this.activity;
        BaseDialog.dismissForKey(activity, this.audioSource);
        RecordManager.getInstance().cancel(activity);
        // The motion layout, the start/pause button and the duration text are reset together, so
        // the screen shows no trace of the cancelled session.
        activity.motionLayout.transitionToStart();
        activity.startPauseButton.setSelected(false);
        // The duration text goes back to zero in hours, minutes and seconds.
        activity.durationView.setText("00:00:00");
    }
}
