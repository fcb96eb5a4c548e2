/*
 * Full-screen, non-cancelable dialog that shows a given layout over an activity, tracked as one
 * static instance. showLeaveDialog closes any previous one before opening a new one.
 * dismissIfShownBy closes it only when the given activity owns it. The dismiss listener clears the
 * reference only if it still points at the dialog being dismissed.
 */
package app.dialog3;

import app.util.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import tool.music.ringtonemaker.R;

public final class LeaveDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static LeaveDialog instance;

    public static void dismissCurrent() {
        Dialog dialogTemp;

        // Errors from dismiss are caught, and the reference is cleared afterward either way.
        try {
            dialogTemp = instance;
            if (dialogTemp != null) {
                dialogTemp.dismiss();
            }
        } catch (Exception e) {
            boolean debug = Logger.isInCompany;
        }

        instance = null;
    }

    public static void dismissIfShownBy(Activity localActivity) {
        Dialog dialogTemp;

        try {
            dialogTemp = instance;
            if (dialogTemp == null) {
                return;
            }

            // Compares the dialog's context with the activity by identity; a dialog owned by
            // another activity stays open.
            if (dialogTemp.getContext() == localActivity) {
                instance.dismiss();
                instance = null;
            }

        } catch (Exception e) {
        }
    }

    public static void showLeaveDialog(Activity hostActivity) {
        // Closing first keeps at most one leave dialog tracked, even when the host turns out
        // unable to show a new one.
        dismissCurrent();

        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        instance = new LeaveDialog(hostActivity, R.layout.adv_show_leave);
        instance.show();
    }

    public LeaveDialog(Activity ownerAct, int appAdKey) {
        super(ownerAct, R.style.adv_custom_dialog);

        // The second constructor argument is used as the layout resource id.
        setContentView(appAdKey);

        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.CENTER;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.dimAmount = 0.0f;
        getWindow().setAttributes(mParams);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // However the dialog closes, the static reference is cleared if it still points here.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogTemp) {
        if (instance == dialogTemp) {
            instance = null;
        }
    }
}
