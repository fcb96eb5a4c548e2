/*
 * Fetches an image over HTTP on LocalBitmapLoader's two-thread pool and writes it to a ".download"
 * file beside the target path. It then renames that file into place, decodes it and hands the
 * result to LocalBitmapLoader.deliver, which caches it and tells the target on the main thread. A
 * failed fetch delivers null, so the target gets onLoadFailed.
 */
package giftimage;

import app.common.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a gift image to its cache path (through a temporary file), then decodes it for the
 * target if one waits.
 */
public final class BitmapDownloader {
    private BitmapDownloader() {
    }

    public static void download(final GiftImageTarget target, final String url, final String path) {
        LocalBitmapLoader.executor.execute(() -> {
            boolean ok = fetch(url, path);
            LocalBitmapLoader.deliver(target, url, ok ? LocalBitmapLoader.decode(url, path) : null);
        });
    }

    private static boolean fetch(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        File file = new File(path);
        File temp = new File(path + ".download");
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status but 200 counts as failure and writes no file.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The final path appears only once the whole body is written. A failed rename counts
            // as failure.
            return temp.renameTo(file);
        } catch (Exception e) {
            // Removes a partial temporary file after any error.
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
