/*
 * Runs on the main thread for each progress update of a FileTask. It opens DialogProgress with the
 * task id, progress and total as extras, and skips the update while the task is paused.
 */
package app.fileops;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.DialogProgress;

final class ProgressNotifier implements Runnable {
    final FileTask task;
    final int progress;
    final int total;

    @Override
    public final void run() {
        FileTask fileTask = this.task;
        if (fileTask.session != null && !fileTask.paused.get()) {
            androidx.browser.customtabs.a_2 session = fileTask.session;
            Context context = fileTask.context;
            int taskId = fileTask.taskId;
            session.getClass();
            int launchCount = DialogProgress.launchCount;
            Intent intent = new Intent(context, DialogProgress.class);
            // NEW_TASK lets startActivity work from a non-activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_task_id", taskId);
            intent.putExtra("key_progress", this.progress);
            intent.putExtra("key_total", this.total);
            context.startActivity(intent);
        }
    }

    ProgressNotifier(FileTask fileTask, int progress, int total) {
        this.task = fileTask;
        this.progress = progress;
        this.total = total;
    }
}
