/*
 * Pairs a runnable with an optional handler; the only constructor takes a ConnectionCloser and
 * leaves the handler null.
 */
package app.timeout;

import android.os.Handler;

final class TimeoutTask {
    final Runnable task;
    final Handler handler;

    public TimeoutTask(ConnectionCloser closer) {
        this.task = closer;
        this.handler = null;
    }
}
