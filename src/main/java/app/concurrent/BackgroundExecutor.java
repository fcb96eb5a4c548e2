/*
 * Keeps one process-wide fixed pool of two to four worker threads for short background tasks,
 * reachable through the singleton or directly as an ExecutorService. Tasks wait in an unbounded
 * queue, so submitting does not block.
 */
package app.concurrent;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared pool for short background work.
 */
public final class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final ThreadPoolExecutor executor;

    private BackgroundExecutor() {
        // Clamps the processor count to 2..4: one core gives 2 threads, eight cores give 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("background"));
        // Even core threads end after 30 idle seconds, so an idle app keeps no pool threads; the
        // next task starts them again.
        executor.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    public static boolean isMainThread() {
        // True only on the thread whose looper is the main looper; a worker thread without a
        // looper gets null here and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
