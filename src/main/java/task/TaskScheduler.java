/*
 * Runs file tasks one at a time, in the order they are scheduled, on a single background thread
 * that the whole process shares through a lazily created instance.
 */
package task;

import app.fileops.FileTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file tasks one after another on a background thread.
 */
public final class TaskScheduler {
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TaskScheduler instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public final void schedule(FileTask task) {
        executor.execute(task);
    }
}
