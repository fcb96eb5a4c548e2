/*
 * Keeps Glide LoadPath objects by their data, resource and transcode classes. A shared placeholder
 * stands in for triples recorded as having no path. get reuses one spare ClassTriple between
 * calls, put stores entries, and isDefault lets callers tell the placeholder from a real path.
 */
package app.contacts;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import keys.ClassTriple;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

/**
 * Caches one LoadPath per (data, resource, transcode) class triple; all map access is
 * synchronized on the map itself.
 */
public final class ConverterCache {
    /**
     * Built once in the static block from Object classes, an empty decoder list and a
     * UnitTranscoder.
     */
    private static final LoadPath DEFAULT_CONVERTER;
    private final android.util.ArrayMap cache = new android.util.ArrayMap();
    /**
     * Holds at most one reusable key. Taking it with getAndSet(null) means concurrent lookups
     * never change the same instance.
     */
    private final AtomicReference pendingKey = new AtomicReference();

    /**
     * Returns the stored path, DEFAULT_CONVERTER when put recorded null for this triple, or null
     * when the triple was never stored.
     */
    public final LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
        ClassTriple classTriple = (ClassTriple) this.pendingKey.getAndSet(null);
        if (classTriple == null) {
            classTriple = new ClassTriple();
        }
        classTriple.set(dataClass, resourceClass, transcodeClass);
        LoadPath it;
        synchronized (this.cache) {
            it = (LoadPath) this.cache.getOrDefault(classTriple, null);
        }
        // The key can be reused because put always stores its own new ClassTriple, so this
        // instance never becomes a map key.
        this.pendingKey.set(classTriple);
        return it;
    }

    public final void put(Class dataClass, Class resourceClass, Class transcodeClass, LoadPath decodePath) {
        synchronized (this.cache) {
            ClassTriple key = new ClassTriple(dataClass, resourceClass, transcodeClass);
            android.util.ArrayMap map = this.cache;
            // A missing converter is stored as the default placeholder
            if (decodePath == null) {
                decodePath = DEFAULT_CONVERTER;
            }
            map.put(key, decodePath);
        }
    }

    /**
     * True only for the placeholder, letting callers tell "stored as absent" from a real path.
     */
    public static boolean isDefault(LoadPath converterChain) {
        return DEFAULT_CONVERTER.equals(converterChain);
    }

    static {
        DecodePath step = new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new com.bumptech.glide.load.resource.transcode.UnitTranscoder(), null);
        DEFAULT_CONVERTER = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(step), null);
    }
}
