/*
 * Process-wide LRU cache of decoded images keyed by url, shared through static get and put.
 * Entries are weighed by their bitmap bytes.
 */
package giftimage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of gift images by url, bounded to an eighth of the heap.
 */
public final class BitmapCache {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapCache() {
    }

    public static Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    public static void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
