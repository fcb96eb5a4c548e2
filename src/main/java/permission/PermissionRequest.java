/*
 * Wraps one runtime permission request for an activity: callers chain setConfig and build, then
 * call execute. execute drops the request when the activity is gone or finishing or the list is
 * empty. When a dialog config is set and a rationale is due, it fills the config's missing texts
 * and button handlers and shows the dialog, whose positive button leads to the same system
 * request. The config object is changed in place, so its listeners are replaced on every execute
 * that shows the dialog.
 */
package permission;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.dialog.TextDialog;
import app.dialog.TextDialogParams;

import com.prisario.base.activity.BActivity;

import tool.music.ringtonemaker.R;

/**
 * A runtime permission request of an activity. execute() asks the system; when the user already
 * refused once, the configured rationale dialog is shown first and a refusal there is reported to
 * the activity's onPermissionsRefused().
 */
public class PermissionRequest {
    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    /**
     * Stays null unless setConfig is called, and then execute goes straight to the system request
     * even after an earlier refusal.
     */
    private TextDialogParams config;

    public PermissionRequest(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public PermissionRequest setConfig(TextDialogParams config) {
        this.config = config;
        return this;
    }

    /**
     * Returns the same instance; nothing is checked or copied here.
     */
    public PermissionRequest build() {
        return this;
    }

    public void execute() {
        if (activity == null || activity.isFinishing() || permissions == null || permissions.length == 0) {
            return;
        }
        // One permission needing a rationale is enough to show the dialog for the whole set.
        if (config != null && shouldShowRationale()) {
            // Only texts left null get defaults, so texts the caller set are kept.
            if (config.title == null) {
                config.title = activity.getString(R.string.permission_title);
            }
            if (config.message == null) {
                config.message = activity.getString(R.string.permissions_storage_msg);
            }
            if (config.positiveButtonText == null) {
                config.positiveButtonText = activity.getString(R.string.ok);
            }
            if (config.negativeButtonText == null) {
                config.negativeButtonText = activity.getString(R.string.cancel);
            }
            config.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    request();
                }
            };
            config.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only BActivity subclasses hear about the refusal; other activities get no
                    // callback.
                    if (activity instanceof BActivity) {
                        ((BActivity) activity).onPermissionsRefused();
                    }
                }
            };
            TextDialog.showDialog(activity, config);
            return;
        }
        request();
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The outcome comes back through the activity's permission result callback under requestCode.
     */
    final void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
