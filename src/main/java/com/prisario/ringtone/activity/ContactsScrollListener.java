/*
 * Drives the contacts letter slide bar from list scrolling. Any scroll state other than idle shows
 * the bar and turns off auto-hide. Scroll movement sets the bar's letter to the category of the
 * first visible contact and updates the letter tip.
 */
package com.prisario.ringtone.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.ContactItem;

final class ContactsScrollListener extends RecyclerView.OnScrollListener {
    final ContactsActivity activity;

    ContactsScrollListener(ContactsActivity contactsActivity) {
        this.activity = contactsActivity;
    }

    @Override 
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        ContactsActivity contactsActivity = this.activity;
        // Auto-hide is cleared first and turned back on only for the idle state, which is 0.
        contactsActivity.slideBarAutoHide = false;
        if (i == 0) {
            contactsActivity.slideBarAutoHide = true;
            if (contactsActivity.slideBar.getVisibility() == 0) {
                // Any pending hide is removed before a new one is queued, so the bar disappears 3
                // seconds after scrolling last stopped rather than after an earlier stop.
                contactsActivity.hideHandler.removeMessages(1);
                contactsActivity.hideHandler.sendEmptyMessageDelayed(1, 3000L);
                return;
            }
            return;
        }
        ContactsActivity.showSlideBar(contactsActivity);
    }

    @Override 
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        ContactsActivity contactsActivity = this.activity;
        int findFirstVisibleItemPosition = ((LinearLayoutManager) contactsActivity.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (contactsActivity.adapter.getFilteredContacts().size() > 0) {
            // A negative first position, as happens when no row has been laid out, is clamped to
            // 0. The size check above keeps index 0 valid.
            contactsActivity.slideBar.setLetter(((ContactItem) contactsActivity.adapter.getFilteredContacts().get(findFirstVisibleItemPosition < 0 ? 0 : findFirstVisibleItemPosition)).getCategory());
            ContactsActivity.updateLetterTip(contactsActivity);
        }
    }
}
