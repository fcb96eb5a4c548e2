/*
 * Dialog button listener for a ScanActivity: whichever button is pressed, it calls
 * BaseDialog.dismissForKey with the activity and the TextDialogParams it was built with, and does
 * nothing else.
 */
package app.ringtone.ui;

import android.content.DialogInterface;

import com.prisario.ringtone.activity.ScanActivity;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;

public final class ScanConfirmListener implements DialogInterface.OnClickListener {
    public final ScanActivity activity;
    public final TextDialogParams item;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = ScanActivity.DEFAULT_VALUE;
        ScanActivity activity = this.activity;
        activity.getClass();
        BaseDialog.dismissForKey(activity, item);
    }

    public ScanConfirmListener(ScanActivity activity, TextDialogParams item) {
        this.activity = activity;
        this.item = item;
    }
}
