package giftimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

import app.util.MainThreadExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes gift images stored on disk, off the main thread when a target waits for them.
 */
public final class LocalBitmapLoader {
    static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private LocalBitmapLoader() {
    }

    public static Bitmap decode(String url, String path) {
        if (path == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    public static void load(final GiftImageTarget target, final String url, final String path) {
        executor.execute(() -> deliver(target, url, decode(url, path)));
    }

    /** Caches a decoded image and hands it (or the failure) to the target on the main thread. */
    static void deliver(final GiftImageTarget target, final String url, final Bitmap bitmap) {
        if (bitmap != null) {
            BitmapCache.put(url, bitmap);
        }
        if (target == null) {
            return;
        }
        MainThreadExecutor.getInstance().post(() -> {
            if (bitmap != null) {
                target.onBitmapLoaded(url, bitmap);
            } else {
                target.onLoadFailed(url);
            }
        });
    }
}
