/*
 * Dialog button listener that dismisses the dialog described by its TextDialogParams, starts
 * MediaScanService and then passes the ScanActivity to AndroidUtil.end, in that order.
 */
package app.ringtone.ui;

import android.content.DialogInterface;

import com.prisario.ringtone.activity.ScanActivity;
import com.prisario.ringtone.service.MediaScanService;
import com.lb.library.AndroidUtil;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;

public final class ScanRescanListener implements DialogInterface.OnClickListener {
    public final ScanActivity activity;
    public final TextDialogParams item;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = ScanActivity.DEFAULT_VALUE;
        ScanActivity activity = this.activity;
        activity.getClass();
        BaseDialog.dismissForKey(activity, item);
        // The service is started with the application context rather than the activity, and before
        // AndroidUtil.end receives the activity.
        MediaScanService.start(activity.getApplicationContext());
        AndroidUtil.end(activity);
    }

    public ScanRescanListener(ScanActivity activity, TextDialogParams item) {
        this.activity = activity;
        this.item = item;
    }
}
