package work.scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runnables after a delay on the main thread; a negative delay runs as soon as possible.
 */
public final class DelayScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final void scheduleDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, Math.max(0, delay));
    }

    public final void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
