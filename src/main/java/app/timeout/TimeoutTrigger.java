/*
 * Singleton that runs ConnectionCloser tasks after a fixed delay on one lazily started background
 * HandlerThread. schedule wraps the closer in a TimeoutTask, sends it as a delayed message whose
 * what field is a fresh sequence number, and returns that number. cancel removes pending messages
 * with that number, so a close that has already run is not affected.
 */
package app.timeout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

public final class TimeoutTrigger {
    private static volatile TimeoutTrigger instance;
    private volatile Handler handler;
    private final Object lock = new Object();
    /**
     * Incremented before use, so the first id handed out is 1001; cancel ignores ids of zero or
     * below.
     */
    private final AtomicInteger sequence = new AtomicInteger(1000);

    private TimeoutTrigger() {
    }

    public static TimeoutTrigger getInstance() {
        if (instance == null) {
            synchronized (TimeoutTrigger.class) {
                if (instance == null) {
                    instance = new TimeoutTrigger();
                }
            }
        }
        return instance;
    }

    private Handler getHandler() {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    // Created at most once under the lock; the thread must be started before
                    // getLooper can hand back its looper.
                    HandlerThread handlerThread = new HandlerThread("TimeoutTriggerThread",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    synchronized (lock) {
                        handler = new TimeoutHandler(handlerThread.getLooper());
                    }
                }
            }
        }
        return handler;
    }

    // The message id doubles as the handle used by cancel().
    public final int schedule(ConnectionCloser runnable) {
        int scheduledTaskId = this.sequence.incrementAndGet();
        Handler handler = getHandler();
        TimeoutTask task = new TimeoutTask(runnable);
        handler.sendMessageDelayed(handler.obtainMessage(scheduledTaskId, task),
                466000L);
        return scheduledTaskId;
    }

    public final void cancel(int scheduledTaskId) {
        if (scheduledTaskId > 0) {
            Handler handler = getHandler();
            handler.removeMessages(scheduledTaskId);
        }
    }
}
