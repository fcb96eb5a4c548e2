/*
 * Adds setDialogParams, which stores the params through setConfig but returns this subtype, so
 * chained calls keep its type.
 */
package com.lb.library.permission;

import android.app.Activity;

import app.dialog.TextDialogParams;

/**
 * Settings dialog builder taking its texts through setDialogParams.
 */
public class PermissionSettingsBuilder extends AppSettingsDialogBuilder {
    public PermissionSettingsBuilder(Activity activity) {
        super(activity);
    }

    public PermissionSettingsBuilder setDialogParams(TextDialogParams params) {
        setConfig(params);
        return this;
    }
}
