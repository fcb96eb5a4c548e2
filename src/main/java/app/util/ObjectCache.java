/*
 * Process-wide static map for handing objects between places by string key. store replaces any
 * earlier value for the key; take either reads or removes it and returns null when the key is
 * absent.
 */
package app.util;

import java.util.HashMap;

public final class ObjectCache {
    private static final HashMap cache = new HashMap();

    public static void store(Object object, String key) {
        cache.put(key, object);
    }

    public static Object take(String key, boolean remove) {
        Object value;
        HashMap hashMap = cache;
        if (remove) {
            value = hashMap.remove(key);
        } else {
            value = hashMap.get(key);
        }
        return value;
    }
}
