/*
 * Loads every ExceptionHandler registered with ServiceLoader once, on the first request, and hands
 * the same read-only collection to each caller after that.
 */
package app.coroutines.internal;

import app.coroutines.core.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The ExceptionHandlers found by ServiceLoader, loaded once.
 */
public final class ExceptionHandlerRegistry {
    private static volatile Collection<ExceptionHandler> handlers;

    private ExceptionHandlerRegistry() {
    }

    public static Collection<ExceptionHandler> getHandlers() {
        // Double-checked locking: the volatile field makes a fully built list visible to threads
        // that skip the lock, and the second check inside the lock keeps two first callers from
        // loading twice.
        if (handlers == null) {
            synchronized (ExceptionHandlerRegistry.class) {
                if (handlers == null) {
                    ArrayList<ExceptionHandler> list = new ArrayList<>();
                    try {
                        Iterator<ExceptionHandler> it = ServiceLoader.load(ExceptionHandler.class, ExceptionHandler.class.getClassLoader()).iterator();
                        while (it.hasNext()) {
                            list.add(it.next());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    handlers = Collections.unmodifiableList(list);
                }
            }
        }
        return handlers;
    }
}
