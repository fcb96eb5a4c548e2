/*
 * Handler on the timeout thread's looper that unwraps TimeoutTask payloads and runs their
 * runnable. It runs it directly on this looper, or posts it to the task's own handler when one is
 * set; other payloads are ignored.
 */
package app.timeout;


import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TimeoutHandler extends Handler {
    public TimeoutHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof TimeoutTask) {
            TimeoutTask task = (TimeoutTask) obj;
            // Exceptions thrown while running or posting the task are caught here and go no
            // further than handleMessage.
            try {
                if (task.handler != null) {
                    task.handler.post(task.task);
                } else {
                    task.task.run();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
