/*
 * Looks up MediaStore data by path and walks folders on disk. queryMediaId is static and needs no
 * instance, while getFilePaths runs on the lazily made singleton and hands the work to the
 * recursive collect. collect gathers file paths depth-first into one shared result list.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import java.io.File;
import java.util.ArrayList;

/** Finds the MediaStore id of a file, and the files under a folder. */
public final class MediaIdLookup {
    private static final String TAG = "MediaIdLookup";
    private static volatile MediaIdLookup instance;

    private MediaIdLookup() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check under the lock keeps racing threads from making two.
     */
    public static MediaIdLookup getInstance() {
        if (instance == null) {
            synchronized (MediaIdLookup.class) {
                if (instance == null) {
                    instance = new MediaIdLookup();
                }
            }
        }
        return instance;
    }

    /** The id of path in the MediaStore files collection, or 0 when it has none. */
    public static long queryMediaId(Context context, String path) {
        if (context == null || path == null) {
            return 0;
        }
        // The DATA column must equal path exactly, so the path has to be spelled as the MediaStore
        // stores it. The cursor is closed by the try-with-resources.
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + " = ?",
                new String[]{path}, null)) {
            // Takes the id of the first matching row. With no row, a null cursor or an exception,
            // the method falls through to return 0.
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so a caller cannot tell a failed query from a
            // file with no id.
            Log.w(TAG, "query " + path + ": " + e);
        }
        return 0;
    }

    /** Every file under the folder at path, sub-folders included. */
    public ArrayList<String> getFilePaths(String path) {
        ArrayList<String> result = new ArrayList<>();
        collect(new File(path), result);
        return result;
    }

    private static void collect(File dir, ArrayList<String> result) {
        // File.listFiles gives null when dir is not a folder or cannot be read. In that case
        // nothing is added and the recursion stops there.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders are entered as they are met, so their files land in the middle of the
                // result. The order within a folder is whatever listFiles returns.
                collect(child, result);
            } else {
                result.add(child.getAbsolutePath());
            }
        }
    }
}
