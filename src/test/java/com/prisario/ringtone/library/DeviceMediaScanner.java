package com.prisario.ringtone.library;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's media scanner: a scanned file gets its MediaStore row (the row that has its path already,
 * or a new one) with its name, title, type from the extension, size and, for a WAV, its length; then the
 * caller hears back with the row's uri (null for a file that is not there).
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {
    /** The paths handed to the scanner, in order. */
    public static final List<String> scanned = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            scanned.add(path);
            File file = new File(path);
            Uri uri = file.isFile() ? scan(context.getContentResolver(), file) : null;
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    private static Uri scan(ContentResolver resolver, File file) {
        String name = file.getName();
        String mime = URLConnection.guessContentTypeFromName(name);
        Uri table = mime == null ? MediaStore.Files.getContentUri("external")
                : mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.ARTIST, MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        int ms = wavMillis(file);
        if (ms >= 0) {
            values.put(MediaStore.MediaColumns.DURATION, ms);
        }
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = resolver.query(files, new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (c.moveToFirst()) {
                resolver.update(ContentUris.withAppendedId(files, c.getLong(0)), values, null, null);
                return ContentUris.withAppendedId(table, c.getLong(0));
            }
        }
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return resolver.insert(table, values);
    }

    /** The length of a WAV from its header, or -1 for a file that is not one. */
    private static int wavMillis(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                return -1;
            }
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            return (int) ((file.length() - 44) * 1000 / byteRate);
        } catch (IOException e) {
            return -1;
        }
    }
}
