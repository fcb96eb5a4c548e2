/*
 * Runs on the main thread when a FileTask finishes, and passes the number of resulting items to
 * the task's callback if one is set.
 */
package app.fileops;

import java.util.List;

final class ResultNotifier implements Runnable {
    final FileTask task;
    final List items;

    ResultNotifier(FileTask fileTask, List list) {
        this.task = fileTask;
        this.items = list;
    }

    @Override
    public final void run() {
        FileTask fileTask = this.task;
        if (fileTask.callback != null) {
            fileTask.callback.q(items.size());
        }
    }
}
