package app.output;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.session.AppHelpers;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one output file at the audio's path. finish either publishes the written file to the
 * media store or deletes what was left of it.
 */
public class OutputFileHandler {
    protected final Audio audio;

    public OutputFileHandler(Audio audio) {
        this.audio = audio;
    }

    /**
     * Creates the parent folder and returns the path the output must be written to.
     */
    public String createOutputPath(Context context) throws IOException {
        File file = new File(audio.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        return file.getAbsolutePath();
    }

    public OutputStream openOutput(Context context) throws IOException {
        return new FileOutputStream(createOutputPath(context));
    }

    /**
     * On success the size is taken from the file, the file gets its media store entry at once (the
     * audio takes its id, which set-as needs) and is handed to the media scanner for the rest of its
     * metadata; on failure the partial file and the audio's row are removed. extra is not used.
     */
    public void finish(Context context, Object extra, boolean success) {
        File file = new File(audio.getPath());
        if (success) {
            audio.setSize(file.length());
            if (context != null) {
                int id = AppHelpers.mediaId(context, file.getAbsolutePath());
                if (id <= 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Audio.Media.TITLE, audio.getTitle());
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    try {
                        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        id = uri == null ? -1 : (int) ContentUris.parseId(uri);
                    } catch (Exception e) {
                        AppHelpers.logError("OutputFileHandler", e);
                    }
                }
                if (id > 0) {
                    audio.setId(id);
                }
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
            // a cancelled or failed job leaves no row in the output list
            data.AudioRepository2.getInstance().delete(audio);
        }
    }
}
