package helper;

import java.util.ArrayList;
import java.util.List;

import app.util.MainThreadExecutor;

/**
 * Screen refreshes queued to run on the main thread once the current work there has finished.
 * finishAll drops the ones still waiting, for a screen that is being left.
 */
public final class ActivityHelper {
    private static final List<Runnable> pending = new ArrayList<>();

    private ActivityHelper() {
    }

    public static void runOnFinish(final Runnable runnable) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (!pending.remove(this)) {
                        return;
                    }
                }
                runnable.run();
            }
        };
        synchronized (pending) {
            pending.add(task);
        }
        MainThreadExecutor.getInstance().post(task);
    }

    public static void finishAll() {
        synchronized (pending) {
            for (Runnable task : pending) {
                MainThreadExecutor.getInstance().removeCallbacks(task);
            }
            pending.clear();
        }
    }
}
