package androidx.browser.customtabs;

import app.fileops.FileTask;
import app.util.FileUtils;

import java.io.File;

/**
 * Session of a file task that shows its progress and access screens, and the direct file delete
 * used where no media entry or document access is involved.
 */
public final class a_2 {

    /**
     * Deletes the file (a folder with its content); true when nothing is left at path.
     */
    public static boolean d(String path, FileTask task) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        FileUtils.deleteRecursively(file);
        return !file.exists();
    }
}
