/*
 * RecyclerView adapter for the contacts screen that keeps the full contact list and a
 * name-filtered copy, and displays only the filtered one. filterContacts replaces the full list
 * and rebuilds the filtered list from filterText. ContactHolder draws each row, and each row is
 * told whether to show its letter header based on the row before it.
 */
package com.prisario.ringtone.activity;

import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import model.ContactItem;

import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;

import tool.music.ringtonemaker.R;

final class ContactAdapter extends RecyclerView.Adapter {
    final ContactsActivity activity;
    /**
     * Query matched against contact names; a value that MediaUtils.isBlank accepts means no
     * filtering.
     */
    String filterText;
    private final ArrayList allContacts = new ArrayList();
    private final ArrayList filteredContacts = new ArrayList();
    LayoutInflater inflater;

    public final void filterContacts(ArrayList arrayList) {
        // The caller's entries are copied into allContacts, so later additions or removals in the
        // caller's list do not change this adapter.
        ArrayList arrayList2 = this.allContacts;
        arrayList2.clear();
        arrayList2.addAll(arrayList);
        String query = this.filterText;
        ArrayList arrayList3 = this.filteredContacts;
        arrayList3.clear();
        if (MediaUtils.isBlank(this.filterText)) {
            arrayList3.addAll(arrayList2);
        } else {
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                ContactItem contactItem = (ContactItem) it.next();
                // Names are lowercased before the contains check, while the query is used as
                // stored. Contacts with a null name never match a non-blank query. Example: query
                // "an" keeps a name stored as "ANT", because it becomes "ant".
                if (contactItem.getName() != null && contactItem.getName().toLowerCase().contains(query)) {
                    arrayList3.add(contactItem);
                }
            }
        }
        notifyDataSetChanged();
    }

    public ContactAdapter(ContactsActivity contactsActivity, LayoutInflater layoutInflater) {
        this.activity = contactsActivity;
        this.inflater = layoutInflater;
    }

    public final ArrayList getAllContacts() {
        return this.allContacts;
    }

    public final ArrayList getFilteredContacts() {
        return this.filteredContacts;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return AppHelpers.sizeOf(this.filteredContacts);
    }

    /**
     * Only stores the query and redraws; the filtered list is rebuilt on the next filterContacts
     * call.
     */
    public final void setFilterText(String str) {
        this.filterText = str;
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i7) {
        ContactHolder contactHolder = (ContactHolder) viewHolder;
        ContactItem contactItem = (ContactItem) this.filteredContacts.get(i7);
        if (i7 > 0) {
            // The second argument asks the holder to show a letter header: always for the first
            // row, and otherwise only when the letter differs from the previous row's. Letters A,
            // A, B give true, false, true.
            contactHolder.bind(contactItem, !MediaUtils.equalsNullable(contactItem.getLetter(), ((ContactItem) this.filteredContacts.get(i7 - 1)).getLetter()));
        } else {
            contactHolder.bind(contactItem, true);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i7) {
        return new ContactHolder(this, this.inflater.inflate(R.layout.item_contact, viewGroup, false));
    }
}
