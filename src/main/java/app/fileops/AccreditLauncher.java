/*
 * Runs on the main thread after an item in FileTask returns 2, and opens ActivityAccredit for that
 * task's id; the worker thread stays blocked until completeAccredit is called.
 */
package app.fileops;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.ActivityAccredit;

final class AccreditLauncher implements Runnable {
    final FileTask task;

    @Override
    public final void run() {
        FileTask fileTask = task;
        if (fileTask.session != null) {
            // This progress update goes to the same main-looper handler, so it runs only after
            // this runnable has started the accredit screen.
            fileTask.postProgress(-1, -1);
            androidx.browser.customtabs.a_2 session = fileTask.session;
            Context context = fileTask.context;
            int taskId = fileTask.taskId;
            session.getClass();
            Intent intent = new Intent(context, ActivityAccredit.class);
            intent.putExtra("key_task_id", taskId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    AccreditLauncher(FileTask fileTask) {
        this.task = fileTask;
    }
}
