package progress;

import app.fileops.FileOperationItem;

/**
 * Per-item progress of a file task; called on the worker thread.
 */
public interface ProgressListener {
    void onItemStarted();

    void onItemFinished(FileOperationItem item, boolean success);
}
