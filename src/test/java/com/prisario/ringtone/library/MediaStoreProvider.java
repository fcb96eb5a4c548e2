package com.prisario.ringtone.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** The device's audio table as the code queries it (content://media/external/audio/media). */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;
    /** The last confirmation the app asked the system for. */
    static android.content.Intent lastRequest;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
                + " artist TEXT, album TEXT, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    /** Adds a file as the media scanner would. */
    public static Uri add(File file, String title, String artist, int durationMs, long dateAddedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, file.getParentFile().getName());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() > 3) {
            String id = "_id = " + ContentUris.parseId(uri);
            return selection == null ? id : id + " AND (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("audio", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("audio", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("audio", values, where(uri, selection), args);
    }

    /** MediaStore.createDeleteRequest: a pending intent for the system's confirmation screen. */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof android.content.ClipData) {
                android.content.ClipData clip = (android.content.ClipData) extras.get(key);
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (extras.get(key) instanceof java.util.List) {
                for (Object uri : (java.util.List) extras.get(key)) {
                    uris.add((Uri) uri);
                }
            }
        }
        android.content.Intent confirm = new android.content.Intent("test.media.CONFIRM_" + method).putParcelableArrayListExtra("uris", uris);
        lastRequest = confirm;
        android.os.Bundle result = new android.os.Bundle();
        result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0, confirm, android.app.PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** What the system does when the user confirms the delete request: removes the files and their rows. */
    public static void confirmDelete(android.content.Intent confirm) {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        for (Object o : confirm.getParcelableArrayListExtra("uris")) {
            Uri uri = (Uri) o;
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                while (c.moveToNext()) {
                    new File(c.getString(0)).delete();
                }
            }
            resolver.delete(uri, null, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "audio/x-wav";
    }
}
