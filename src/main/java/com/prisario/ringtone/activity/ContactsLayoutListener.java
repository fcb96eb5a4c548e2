/*
 * After each global layout, passes the last visible contact position and the filtered contact
 * count to the presenter's selectPosition, so the presenter stays in step with what the list
 * shows. The layout manager must be a LinearLayoutManager for the cast to succeed.
 */
package com.prisario.ringtone.activity;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

final class ContactsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContactsActivity activity;

    ContactsLayoutListener(ContactsActivity contactsActivity) {
        this.activity = contactsActivity;
    }

    @Override 
    public final void onGlobalLayout() {
        ContactsActivity contactsActivity = this.activity;
        int findLastVisibleItemPosition = ((LinearLayoutManager) contactsActivity.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        contactsActivity.presenter.selectPosition(findLastVisibleItemPosition, contactsActivity.adapter.getFilteredContacts().size());
    }
}
