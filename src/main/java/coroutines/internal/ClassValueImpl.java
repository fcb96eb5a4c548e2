package coroutines.internal;

import app.reduce.CacheEntry;

/**
 * ClassValue that creates one CacheEntry per class on first use.
 */
final class ClassValueImpl extends ClassValue<CacheEntry> {
    @Override
    protected final CacheEntry computeValue(Class<?> type) {
        return new CacheEntry();
    }
}
