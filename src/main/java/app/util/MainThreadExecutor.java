/*
 * Lazily created singleton holding a Handler on the main Looper. Runnables posted or delayed from
 * any thread run on the main thread and can be cancelled by reference.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile MainThreadExecutor instance;

    private Handler mainHandler;

    private MainThreadExecutor() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    public final void post(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        this.mainHandler.postDelayed(runnable, delayMillis);
    }

    public final void removeCallbacks(Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }
}
