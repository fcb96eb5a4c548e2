/*
 * Fills the gaps in a text dialog's parameters with permission texts and wires its positive button
 * to the app's details settings screen. The setters chain and return this builder. build() reads
 * the stored params when it runs. openSettings reads the request code only when the button is
 * pressed, so a setRequestCode call made after build still applies.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.BaseDialog;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;

import tool.music.ringtonemaker.R;

/**
 * Builds the dialog that sends the user to this app's system settings page, for permissions
 * that can no longer be asked for. The settings page is started for a result with the request
 * code, so the activity re-checks its permissions in onActivityResult.
 */
public class AppSettingsDialogBuilder {
    private final Activity activity;
    private TextDialogParams params;
    /**
     * Stays -1 unless setRequestCode is called; a negative code starts the settings screen without
     * a result coming back to onActivityResult.
     */
    private int requestCode = -1;

    public AppSettingsDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AppSettingsDialogBuilder setConfig(TextDialogParams params) {
        this.params = params;
        return this;
    }

    public AppSettingsDialogBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public BaseDialog build() {
        // Without setConfig, the params come from TextDialogParams.createDefault. Params given
        // through setConfig are filled in place, so the caller's object ends up holding these
        // texts and the listener.
        TextDialogParams dialogParams = params != null ? params : TextDialogParams.createDefault(activity);
        if (dialogParams.title == null) {
            dialogParams.title = activity.getString(R.string.permission_title);
        }
        if (dialogParams.message == null) {
            dialogParams.message = activity.getString(R.string.permissions_storage_msg);
        }
        if (dialogParams.positiveButtonText == null) {
            dialogParams.positiveButtonText = activity.getString(R.string.left_menu_setting);
        }
        if (dialogParams.negativeButtonText == null) {
            dialogParams.negativeButtonText = activity.getString(R.string.cancel);
        }
        // Any positive listener already in the params is replaced: the button dismisses the dialog
        // first, then opens settings.
        dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSettings();
            }
        };
        return TextDialog.getOrCreate(activity, dialogParams);
    }

    final void openSettings() {
        // A package-scheme URI carrying this app's own package name selects this app's details
        // page rather than some other app's.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
