/*
 * What FileTask needs from each item: a status from execute, its path and its entry.
 */
package app.fileops;

import android.content.Context;

import entry.FileEntry;

public interface FileOperationItem {
    int execute(Context context, boolean hasAccreditLauncher, FileTask task);

    String getPath2();

    FileEntry getFile();
}
