/*
 * Handles a click on a contacts permission dialog. It dismisses the dialog stored for these
 * parameters, then asks the system for ContactsActivity's permissions with request code 12307, and
 * the result comes back under that code.
 */
package com.prisario.ringtone.activity;

import android.content.DialogInterface;

import app.dialog.BaseDialog;
import app.dialog.TextDialogParams;

final class ContactsDialogClickListener implements DialogInterface.OnClickListener {
    final ContactsActivity activity;
    final TextDialogParams item;

    ContactsDialogClickListener(ContactsActivity contactsActivity, TextDialogParams textDialogParams) {
        this.activity = contactsActivity;
        this.item = textDialogParams;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        ContactsActivity contactsActivity = this.activity;
        BaseDialog.dismissForKey(contactsActivity, this.item);
        androidx.core.app.ActivityCompat.requestPermissions(contactsActivity, ContactsActivity.permissions, 12307);
    }
}
