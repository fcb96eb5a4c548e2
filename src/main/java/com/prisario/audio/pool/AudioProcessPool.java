/*
 * Runs audio jobs on one process-wide pool of two daemon threads, named AudioProcess-1 and
 * AudioProcess-2 as they are created. getInstance builds the pool lazily, and execute queues work
 * onto it.
 */
package com.prisario.audio.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker threads that audio jobs run on.
 */
public final class AudioProcessPool {
    /**
     * Volatile, so the unlocked check in getInstance never sees a partly built pool.
     */
    private static volatile AudioProcessPool instance;
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "AudioProcess-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    private AudioProcessPool() {
    }

    public static AudioProcessPool getInstance() {
        if (instance == null) {
            synchronized (AudioProcessPool.class) {
                if (instance == null) {
                    instance = new AudioProcessPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
