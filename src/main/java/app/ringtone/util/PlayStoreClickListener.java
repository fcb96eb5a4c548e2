/*
 * Dialog button handler that dismisses every BaseDialog. It then uses ToastUtil.openUrl to open
 * the store listing built from the host activity's package name.
 */
package app.ringtone.util;

import app.dialog.BaseDialog;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.DialogInterface;

final class PlayStoreClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BaseDialog.dismissAll();
        Activity activity = this.activity;
        ToastUtil.openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    PlayStoreClickListener(Activity activity) {
        this.activity = activity;
    }
}
