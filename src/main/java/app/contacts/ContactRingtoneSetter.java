/*
 * Loads the device's contacts with their custom ringtones and gives each one an index letter. It
 * also sets or records a contact's ringtone and reports the outcome to a ContactsActivity
 * listener. loadContacts queries the contacts provider, passes each item to ContactWriter and
 * returns them in a ContactEvent. onRingtoneResult and updateContactRingtone each change one
 * contact. With the no-argument constructor, the same two fields instead back a list cache keyed
 * by class triples. The contact methods cast context to Context and the cache methods cast it to
 * AtomicReference, so an instance serves only the role its constructor set up.
 */
package app.contacts;

import app.util.MediaUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.ContactsActivity;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import store.ContactWriter;
import pinyin.ContactNameComparator;
import pinyin.IndexComparator;
import pinyin.PinyinUtil;

import model.ContactEvent;
import model.ContactItem;
import model.ContactListener;

import keys.ClassTriple;

import tool.music.ringtonemaker.R;

// Depending on the constructor, the fields hold either a Context and a ContactListener,
// or a reusable key holder and a cache map.
public final class ContactRingtoneSetter {
    private Object listener;
    private Object context;

    /**
     * Sets up the cache role: context holds the one spare lookup key and listener is the map that
     * getCachedList and putCachedList share.
     */
    public ContactRingtoneSetter() {
        context = new AtomicReference();
        listener = new android.util.ArrayMap();
    }

    /**
     * Sets up the contact role; callbacks, toasts and finishing the activity happen only after
     * setListener has supplied a listener.
     */
    public ContactRingtoneSetter(Context context) {
        this.context = context;
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    /**
     * Turns a position counted from the end into an index from the start. With contactsSize 10,
     * position 2 becomes 10-1-2 = 7. A position of 10 or more gives a negative value and is reset
     * to 0, and a negative input returns at once.
     */
    public void selectPosition(int position, int contactsSize) {
        if (position < 0) {
            return;
        }
        position = contactsSize - 1 - position;
        if (position < 0 || position >= contactsSize) {
            position = 0;
        }
        // Nothing is reported for an empty list; the listener is cast to ContactsActivity.
        if (contactsSize > 0 && listener != null) {
            ((ContactsActivity) listener).onItemSelected(position);
        }
    }

    /**
     * Reads every contact ordered by display name and returns lettered contacts sorted by
     * ContactNameComparator, followed by the "#" group in query order. An exception while reading
     * ends the loop early, but the contacts gathered so far are still sorted and returned.
     */
    public ContactEvent loadContacts() {
        ContactEvent contactEvent = new ContactEvent();
        List<ContactItem> list = new ArrayList<>();
        // Snapshot list given to the event at each interval during loading, cleared and refilled
        // each time; the final list replaces it at the end.
        List<ContactItem> list2 = new ArrayList<>();
        List<ContactItem> list3 = new ArrayList<>();
        // Distinct index letters, kept sorted by IndexComparator but not placed in the returned
        // event.
        List<String> list4 = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ((Context) context).getContentResolver().query(Contacts.CONTENT_URI, new String[]{
                    "_id", "display_name", "custom_ringtone"},
                    null, null, "display_name ASC");
            if (cursor != null) {
                ContactWriter writer = new ContactWriter((Context) context);
                // Publishing intervals start at 1000 ms and grow by 1000 ms after each publish
                // until they reach 3000 ms. Publishes therefore come after about 1 s, then 2 s
                // later, then every 3 s.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long delta = 1000;
                while (cursor.moveToNext()) {
                    ContactItem contactItem = new ContactItem();
                    contactItem.setId(cursor.getInt(0));
                    contactItem.setName(cursor.getString(1));
                    contactItem.setCustomRingtone(cursor.getString(2));
                    String pinYin = PinyinUtil.toPinyin(contactItem.getName());
                    // Names whose pinyin is blank or starts outside A–Z after upper-casing, such
                    // as digits or symbols, get the "#" letter.
                    if (MediaUtils.isBlank(pinYin)) {
                        contactItem.setLetter("#");
                    } else {
                        char letter = pinYin.toUpperCase().charAt(0);
                        if (letter < 'A' || letter > 'Z') {
                            contactItem.setLetter("#");
                        } else {
                            contactItem.setLetter(String.valueOf(letter));
                        }
                    }
                    // Each contact is handed to the writer as soon as it is read, before grouping
                    // or sorting.
                    writer.write((Context) context, contactItem);
                    if (!list4.contains(contactItem.getLetter())) {
                        list4.add(contactItem.getLetter());
                    }
                    // "#" contacts are kept apart so they can be appended after all lettered ones
                    // rather than sorted among them.
                    if ("#".equals(contactItem.getLetter())) {
                        list3.add(contactItem);
                    } else {
                        list.add(contactItem);
                    }
                    // Publish a sorted partial list at growing intervals while loading
                    if (SystemClock.elapsedRealtime() - elapsedRealtime > delta) {
                        list2.clear();
                        elapsedRealtime = SystemClock.elapsedRealtime();
                        if (delta < 3000) {
                            delta += 1000;
                        }
                        // Sorting list in place here leaves it partly ordered for the final sort
                        // after the loop.
                        Collections.sort(list, new ContactNameComparator());
                        list2.addAll(list);
                        if (list3.size() > 0) {
                            list2.addAll(list3);
                        }
                        Collections.sort(list4, new IndexComparator());
                        contactEvent.contacts = (ArrayList<ContactItem>) list2;
                    }
                }
                writer.close();
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed in finally, whether the loop completed or threw.
            WindowUtils2.closeCursor(cursor);
        }
        // Final order: lettered contacts by ContactNameComparator, then "#" contacts appended
        // unsorted.
        Collections.sort(list, new ContactNameComparator());
        if (list3.size() > 0) {
            list.addAll(list3);
        }
        Collections.sort(list4, new IndexComparator());
        contactEvent.contacts = (ArrayList<ContactItem>) list;
        return contactEvent;
    }

    /**
     * Applies a ringtone chosen elsewhere, read from the extras contacts_id, ringtone_uri,
     * ringtone_name and ringtone_path. A probe item carrying only the id is matched with indexOf,
     * so the lookup depends on ContactItem.equals; a missing id extra gives 0.
     */
    public void onRingtoneResult(ArrayList<ContactItem> contactList,
                                 ArrayList<ContactItem> showContactList, Intent intent) {
        long contactId = intent.getLongExtra("contacts_id", 0);
        String ringtoneUri = intent.getStringExtra("ringtone_uri");
        String ringtoneName = intent.getStringExtra("ringtone_name");
        String ringtonePath = intent.getStringExtra("ringtone_path");
        ContactItem contactItem = new ContactItem();
        contactItem.setId(contactId);
        int index = contactList.indexOf(contactItem);
        if (index != -1) {
            ContactItem item = contactList.get(index);
            item.setCustomRingtone(ringtoneUri);
            item.setRingtoneName(ringtoneName);
            item.setRingtonePath(ringtonePath);
            // The updated item is saved through a new ContactWriter; the contacts provider is not
            // written here.
            new ContactWriter((Context) context).write((Context) context, item);
        }
        // The row to refresh is found separately in the shown list, whose positions can differ
        // from the full list's, and is refreshed only when that index is also below the full
        // list's size.
        int showIndex = showContactList.indexOf(contactItem);
        if (showIndex != -1 && showIndex < contactList.size()) {
            if (listener != null) {
                ((ContactsActivity) listener).refreshItem(showIndex);
            }
        }
    }

    /**
     * Stores the chosen audio as the contact's custom ringtone in the contacts provider, shows a
     * toast for success or failure and finishes the activity. An audio with id 0 whose file exists
     * is referenced by a file Uri; any other audio by a MediaStore Uri built from its id.
     */
    public void updateContactRingtone(ContactItem contactItem, Audio audio) {
        Uri uri;
        int id = audio.getId();
        String path = audio.getPath();
        File file = new File(path);
        if (id == 0 && file.exists()) {
            uri = Uri.fromFile(file);
        } else {
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }
        boolean isSuccess = false;
        if (uri == null) {
            if (listener != null) {
                BActivity activity = (ContactsActivity) listener;
                ToastUtil.showToast(activity, R.string.error_contact_ringtone);
                activity.finish();
            }
            return;
        }
        // The item's fields change before the provider update, so the in-memory item shows the new
        // ringtone even when the update fails.
        contactItem.setCustomRingtone(uri.toString());
        contactItem.setRingtoneName(audio.getTitle());
        contactItem.setRingtonePath(audio.getPath());
        try {
            ContentValues cv = new ContentValues();
            cv.put(Contacts.CUSTOM_RINGTONE, contactItem.getCustomRingtone());
            // Success means at least one provider row changed; a thrown exception is swallowed and
            // counts as failure.
            isSuccess = ((Context) context).getContentResolver().update(contactItem.getContactUri(),
                    cv, null, null) > 0;
        } catch (Exception e) {
        }
        // Toasts and finishing need a listener; without one the provider update still happens, but
        // silently.
        if (listener != null) {
            String name = contactItem.getName();
            ContactsActivity activity = (ContactsActivity) listener;
            if (isSuccess) {
                ToastUtil.showStyledToast(activity, 1, activity.getString(R.string.success_contact_ringtone, name));
            } else {
                ToastUtil.showToast(activity, R.string.error_contact_ringtone);
            }
            activity.finish();
        }
    }

    /**
     * After this, the listener-based callbacks are skipped by their null checks.
     */
    public void clear() {
        context = null;
        listener = null;
    }

    /**
     * Borrows the single spare ClassTriple with getAndSet(null), so two threads never fill the
     * same key; a caller that finds none builds a new one. The key is filled and looked up under
     * the map's lock, then put back for reuse. Returns null when nothing was stored for the
     * triple.
     */
    public List getCachedList(Class dataClass, Class resourceClass, Class transcodeClass) {
        ClassTriple key = (ClassTriple) ((AtomicReference) context).getAndSet(null);
        if (key == null) {
            key = new ClassTriple(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }
        List it;
        synchronized (((android.util.ArrayMap) listener)) {
            it = (List) ((android.util.ArrayMap) listener).getOrDefault(key, null);
        }
        ((AtomicReference) context).set(key);
        return it;
    }

    /**
     * Stores under a new ClassTriple, because the spare key is put back after each lookup and
     * refilled by the next one.
     */
    public void putCachedList(Class dataClass, Class resourceClass, Class transcodeClass, List list) {
        synchronized (((android.util.ArrayMap) listener)) {
            ((android.util.ArrayMap) listener).put(new ClassTriple(dataClass, resourceClass, transcodeClass), list);
        }
    }
}
