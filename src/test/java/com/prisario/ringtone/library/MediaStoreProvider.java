package com.prisario.ringtone.library;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider (content://media) as the app reads and writes it: one files table, whose
 * audio rows are .../audio/media, video rows .../video/media and every row .../file, with the id last in
 * the path. Deleting an entry deletes its file, a new display name renames it; MediaStore.createDeleteRequest
 * answers with the system's confirmation screen.
 */
public class MediaStoreProvider extends ContentProvider {
    /** The entries of the last delete request the system was asked to confirm. */
    public static ArrayList<Uri> deleteRequest;
    /**
     * In-memory database made anew by each onCreate, so rows never outlive the provider instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Static, so it is cleared here to hide a request left by an earlier provider instance.
        deleteRequest = null;
        db = SQLiteDatabase.create(null);
        // media_type has no default, so insert fills it from the uri when the values omit it; the
        // is_* flags start at 0.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT, title TEXT,"
                + " _display_name TEXT, relative_path TEXT, artist TEXT, album TEXT, duration INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, date_expires INTEGER, mime_type TEXT, is_pending INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    /** Enters a file as the media scanner would, with the given tags (its type from its extension). */
    public static Uri add(File file, String title, String artist, int durationMs, long dateAddedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The album is the name of the folder holding the file, so a bare file name with no parent
        // would throw here.
        values.put(MediaStore.Audio.Media.ALBUM, file.getParentFile().getName());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAddedSeconds);
        // lastModified() counts milliseconds and gives 0 for a missing file; the column holds
        // seconds, so 5999 ms becomes 5.
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // An extension the JDK's table does not know gives a null mime_type.
        values.put(MediaStore.Audio.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        // Always inserted into the audio collection, so type() sets media_type 2 whatever the
        // file's kind.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The media_type of the collection the uri names: audio 2, video 3, 0 for all files. */
    private static int type(Uri uri) {
        List<String> path = uri.getPathSegments();
        String collection = path.size() > 1 ? path.get(1) : "";
        return collection.equals("audio") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : collection.equals("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
    }

    /**
     * For .../audio/media/7 with selection title = ? this gives _id = 7 AND media_type = 2 AND
     * (title = ?); with no id, collection or selection it gives null, which matches every row.
     */
    private static String where(Uri uri, String selection) {
        List<String> terms = new ArrayList<>();
        String id = uri.getLastPathSegment();
        // Only an all-digit last segment is an id, so a collection uri ending in media adds no id
        // term.
        if (id != null && id.matches("\\d+")) {
            terms.add("_id = " + id);
        }
        if (type(uri) != 0) {
            terms.add("media_type = " + type(uri));
        }
        if (selection != null) {
            // Parentheses keep an OR in the caller's selection from escaping the id and type
            // terms.
            terms.add("(" + selection + ")");
        }
        return terms.isEmpty() ? null : String.join(" AND ", terms);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so adding media_type leaves the caller's values as they were.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) {
            row.put("media_type", type(uri));
        }
        long id = db.insert("files", null, row);
        // db.insert gives -1 on failure, reported as a null uri; otherwise .../audio/media with id
        // 12 becomes .../audio/media/12.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // A new display name renames the file within its own folder and moves _data with it, so
        // the row keeps pointing at the file.
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name != null) {
            try (Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
                // Only the first matching row is renamed; with no match nothing at all is updated.
                if (!c.moveToFirst()) {
                    return 0;
                }
                File from = new File(c.getString(0));
                File to = new File(from.getParentFile(), name);
                if (!to.equals(from)) {
                    // A name already taken, or a failed rename, leaves file and row unchanged and
                    // reports 0.
                    if (to.exists() || !from.renameTo(to)) {
                        return 0;
                    }
                    // Put into the caller's values, so the update below writes the new path along
                    // with the name.
                    values.put("_data", to.getAbsolutePath());
                }
            }
        }
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Files are removed while their rows still hold the paths; the rows are deleted afterwards
        // regardless of each file delete's result.
        try (Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the file at _data itself; an unknown id or a row without a path gives
        // FileNotFoundException.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** MediaStore.createDeleteRequest: the system's confirmation screen as a pending intent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is taken as a delete request whatever the method name, which only becomes the
        // intent's action below.
        deleteRequest = new ArrayList<>();
        // The uris arrive as the items of a ClipData under clip_data, so extras must carry it.
        ClipData uris = extras.getParcelable("clip_data");
        for (int i = 0; i < uris.getItemCount(); i++) {
            deleteRequest.add(uris.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0,
                new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
