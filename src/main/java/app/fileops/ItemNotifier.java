/*
 * Posted to the main thread after each item. It keeps the task and item, drops the index and
 * total, and only checks that the task's callback is set.
 */
package app.fileops;

final class ItemNotifier implements Runnable {
    final FileTask task;
    final FileOperationItem item;

    ItemNotifier(FileTask fileTask, FileOperationItem fileOperationItem, int index, int total) {
        this.task = fileTask;
        this.item = fileOperationItem;
    }

    @Override
    public final void run() {
        FileTask fileTask = this.task;
        if (fileTask.callback != null) {
            fileTask.callback.getClass();
        }
    }
}
