/*
 * Dialog button handler that dismisses the keyed dialog and then asks the system for
 * RecordActivity.audioPermissions.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    final RecordActivity activity;
    final TextDialogParams audioSource;

    PermissionRequestClickListener(RecordActivity activity, TextDialogParams audioSource) {
        this.activity = activity;
        this.audioSource = audioSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordActivity activity = this.activity;
        BaseDialog.dismissForKey(activity, this.audioSource);
        // The answer comes back through the activity's onRequestPermissionsResult with request
        // code 12306, so the handler there must check that same code.
        androidx.core.app.ActivityCompat.requestPermissions(activity, RecordActivity.audioPermissions, 12306);
    }
}
