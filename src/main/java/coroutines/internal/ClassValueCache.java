/*
 * A singleton ClassCache whose lookups go to one shared ClassValueImpl and return the stored value
 * cast to CacheEntry.
 */
package coroutines.internal;

import app.reduce.CacheEntry;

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


    public static final coroutines.internal.ClassValueCache INSTANCE = new ClassValueCache();

}
