package coroutines.internal;

import app.reduce.CacheEntry;

/**
 * Marked so that animal-sniffer does not flag the JRE API use in this class.
 */
final class ClassValueCache extends ClassCache
{

    private ClassValueCache()
    {
    }

    @Override
    public final CacheEntry get(Class clazz)
    {
        return (CacheEntry)cache.get(clazz);
    }

    
    private static final ClassValueImpl cache = new ClassValueImpl();


    /**
     * One cache shared by every caller, backed by a single static ClassValueImpl.
     */
    public static final coroutines.internal.ClassValueCache INSTANCE = new ClassValueCache();

}
