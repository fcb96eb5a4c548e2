/*
 * Runs delayed UI messages for the contacts screen on the given looper. Message 1 hides the letter
 * slide bar, message 2 hides the letter tip, and any other code is ignored. Scroll handling queues
 * message 1 to auto-hide the bar.
 */
package com.prisario.ringtone.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class ContactsHandler extends Handler {
    final ContactsActivity activity;

    ContactsHandler(ContactsActivity contactsActivity, Looper looper) {
        super(looper);
        this.activity = contactsActivity;
    }

    @Override 
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int i = message.what;
        ContactsActivity contactsActivity = this.activity;
        if (i == 1) {
            ContactsActivity.hideSlideBar(contactsActivity);
        } else if (i == 2) {
            contactsActivity.letterTip.setVisibility(View.GONE);
        }
    }
}
