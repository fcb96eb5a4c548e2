/*
 * Dialog button handler that dismisses the keyed dialog, cancels the RecordManager recording for
 * RecordActivity and ends that activity.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import com.lb.library.AndroidUtil;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;
import manager.RecordManager;

final class RecordEndClickListener implements DialogInterface.OnClickListener {
    final RecordActivity activity;
    final TextDialogParams audioSource;

    RecordEndClickListener(RecordActivity activity, TextDialogParams audioSource) {
        this.activity = activity;
        this.audioSource = audioSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordActivity activity = this.activity;
        BaseDialog.dismissForKey(activity, this.audioSource);
        // cancel receives the activity, and it runs before end so the recording is dropped before
        // the screen closes.
        RecordManager.getInstance().cancel(activity);
        AndroidUtil.end(activity);
    }
}
