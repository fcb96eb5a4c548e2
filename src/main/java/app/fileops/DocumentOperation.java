/*
 * Operation on a document entry: the direct route calls a helper with the path and task, and the
 * document route calls SafPathUtils.deleteWithCancelCheck. Under scoped storage, FileTask batches
 * a list whose first item is of this type.
 */
package app.fileops;

import android.content.Context;

import task.AudioTask;

import storage.saf.SafPathUtils;

public final class DocumentOperation extends FileOperation {
    public DocumentOperation(AudioTask file) {
        super(file);
    }

    @Override
    protected final boolean renameViaDocument(Context context, FileTask task) {
        return SafPathUtils.deleteWithCancelCheck(context, getPath2(), task);
    }

    @Override
    protected final boolean renameFile(FileTask task) {
        return androidx.browser.customtabs.a_2.d(getPath2(), task);
    }
}
