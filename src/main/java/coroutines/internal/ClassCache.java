package coroutines.internal;

import app.reduce.CacheEntry;

/**
 * Per-class cache of computed entries.
 */
public abstract class ClassCache {
    public abstract CacheEntry get(Class clazz);
}
