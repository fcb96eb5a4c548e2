/*
 * Base for the per-entry operations that FileTask executes. execute chooses between a direct
 * file-system route, a document-tree route for entries on secondary external storage, and a
 * MediaStore route under scoped storage, and turns the outcome into a status code. Subclasses
 * supply the routes, and isInDirectory decides whether the document route applies.
 */
package app.fileops;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.alertfactory.RingtoneHelper;

import task.AudioTask;

import entry.FileEntry;

import storage.saf.DocumentUriStore;

import java.util.List;

public abstract class FileOperation implements FileOperationItem {
    protected FileEntry file;

    // Returns 0 on success, 1 on failure and 2 when document tree access has to be granted first.
    public final int execute(Context context, boolean hasAccreditLauncher, FileTask task) {
        boolean accredited;
        if (!TextUtils.isEmpty(getPath2())) {
            // Before API 30, or with legacy storage or all-files access, the direct route is tried
            // first. Otherwise only the MediaStore route runs, and it returns false unless a
            // subclass overrides it.
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageLegacy()
                    || Environment.isExternalStorageManager()) {
                if (renameFile(task)) {
                    return 0;
                }
                // The document route is used only when more than one storage path exists and the
                // entry lies under the external path. Without a stored document URI, the caller is
                // asked to obtain access (2).
                List<String> list = RingtoneHelper.getStoragePaths(context);
                if (!list.isEmpty() && list.size() >= 2) {
                    if (isInDirectory(RingtoneHelper.getExternalPath(context))) {
                        String val = DocumentUriStore.getInstance().getDocumentUri();
                        if (!TextUtils.isEmpty(val)) {
                            accredited = renameViaDocument(context, task);
                            if (!accredited) {
                                if (hasAccreditLauncher) {
                                    return 2;
                                }
                                return 1;
                            }
                            return 0;
                        }
                        return 2;
                    }
                    return 1;
                }
                return 1;
            }
            return (renameViaMediaStore(context) ? 0 : 1);
        }
        return 1;
    }

    FileOperation(AudioTask file) {
        this.file = file;
    }

    @Override
    public final FileEntry getFile() {
        return file;
    }

    @Override
    public final String getPath2() {
        return file.getPath();
    }

    protected abstract boolean renameViaDocument(Context context, FileTask task);

    protected abstract boolean renameFile(FileTask task);

    protected boolean renameViaMediaStore(Context context) {
        return false;
    }

    protected boolean isInDirectory(String path) {
        return getPath2().startsWith(path);
    }
}
