/*
 * Holds one contact's fields as set through unchecked setters. The ringtone is kept both as the
 * raw custom ringtone string and as a name and path, which getRingtoneTitle uses for display.
 * Identity is the contact id alone, so equals and hashCode ignore names, photos and ringtones.
 */
package model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/** One phone contact with its custom ringtone. Two items are equal when their contact ids are. */
public class ContactItem {
    private long id;
    private String name;
    private String letter;
    private String customRingtone;
    private String ringtoneName;
    private String ringtonePath;
    private Uri photoUri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The index letter ("A".."Z" or "#"). */
    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getCategory() {
        // Returns the same field as getLetter.
        return letter;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public String getRingtone() {
        // Returns the same field as getCustomRingtone. A null or empty value means the default
        // ringtone, as isDefaultRingtone reads it.
        return customRingtone;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    public void setRingtonePath(String ringtonePath) {
        this.ringtonePath = ringtonePath;
    }

    /** The ringtone's name, or its file name when the name is unknown. */
    public String getRingtoneTitle() {
        if (!TextUtils.isEmpty(ringtoneName)) {
            return ringtoneName;
        }
        if (!TextUtils.isEmpty(ringtonePath)) {
            // The path is parsed as a Uri and its last segment is used; for example,
            // "/sdcard/Ringtones/beep.mp3" gives "beep.mp3".
            return Uri.parse(ringtonePath).getLastPathSegment();
        }
        // When neither a name nor a path is set, the result is an empty string rather than null.
        return "";
    }

    /** Whether the contact rings with the phone's default ringtone. */
    public boolean isDefaultRingtone() {
        return TextUtils.isEmpty(customRingtone);
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Uri getContactUri() {
        // Appends the id to the Contacts content URI. The id must be set first, because an unset
        // id is 0.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactItem && ((ContactItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones in the same way Long.hashCode does, consistent
        // with equals on id.
        return (int) (id ^ (id >>> 32));
    }
}
