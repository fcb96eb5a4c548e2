/*
 * Fills a contact item with its photo and with its custom ringtone's title and file path, reading
 * both through the content resolver. write looks up the photo only while the item has none. It
 * then resolves the ringtone through query, keeping each ringtone string's answer in a map so
 * contacts sharing a ringtone cost one lookup. close empties that map.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import java.util.HashMap;
import java.util.Map;
import model.ContactItem;

/**
 * Fills a contact item with what the lists show: the title and file of its custom ringtone (looked
 * up once per ringtone) and its photo.
 */
public class ContactWriter {
    /**
     * Ringtone uri string to {title, path}. Either entry may be null, and a failed or empty lookup
     * is kept too, so it is not repeated until close.
     */
    private final Map<String, String[]> ringtones = new HashMap<>();

    public ContactWriter(Context context) {
    }

    public void write(Context context, ContactItem item) {
        if (context == null || item == null) {
            return;
        }
        // Any failure of the photo query leaves the photo unset rather than stopping the ringtone
        // lookup below.
        if (item.getPhotoUri() == null) {
            try (Cursor c = context.getContentResolver().query(item.getContactUri(),
                    new String[]{ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    item.setPhotoUri(Uri.parse(c.getString(0)));
                }
            } catch (Exception e) {
                // no photo
            }
        }
        String ringtone = item.getCustomRingtone();
        // Nothing to resolve without a ringtone, and an item that already has a ringtone name
        // keeps its name and path.
        if (TextUtils.isEmpty(ringtone) || !TextUtils.isEmpty(item.getRingtoneName())) {
            return;
        }
        // Cache hit: the same ringtone string met on a second contact reuses the first contact's
        // title and path.
        String[] info = ringtones.get(ringtone);
        if (info == null) {
            info = query(context, Uri.parse(ringtone));
            ringtones.put(ringtone, info);
        }
        item.setRingtoneName(info[0]);
        item.setRingtonePath(info[1]);
    }

    private static String[] query(Context context, Uri uri) {
        String title = null;
        String path = null;
        // A file uri needs no query: its path is the file, and its last segment serves as the
        // title.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
            title = uri.getLastPathSegment();
        } else {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA}, null, null, null)) {
                // An empty cursor leaves both title and path null, and that pair is what gets
                // cached.
                if (c != null && c.moveToFirst()) {
                    title = c.getString(0);
                    path = c.getString(1);
                }
            } catch (Exception e) {
                // On a failed query the path stays null and the title falls back to the uri's last
                // segment.
                title = uri.getLastPathSegment();
            }
        }
        return new String[]{title, path};
    }

    public void close() {
        ringtones.clear();
    }
}
