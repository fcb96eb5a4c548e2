/*
 * Loads privacy policy HTML on the thread that runs it, then delivers the result by posting a
 * PolicyDeliveryTask to MainThreadExecutor. It first downloads a fresh copy when the cached file
 * is missing or stale. Failing that it tries the cached file, then the bundled asset. If all of
 * these fail it delivers null. The listener must be set before run, and isLoaded stays true until
 * deliver runs.
 */
package app.privacy;

import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MainThreadExecutor;
import http.fetch.FetchRequest;
import http.fetch.HttpExecutor;
import retry.RetryPolicy;

import android.content.Context;
import android.os.Environment;

import com.airbnb.lottie.CommonHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class PolicyLoader implements Runnable {
    private String assetName;
    PolicyCallback listener;
    private boolean loaded;
    private String url;

    public PolicyLoader(String assetName, String url) {
        this.loaded = true;
        this.assetName = assetName;
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final PolicyCallback getListener() {
        return this.listener;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setListener(PolicyCallback listener) {
        this.listener = listener;
    }

    private void deliver(String html) {
        if (html != null) {
            // 36 is the length of the opening span tag, so start points just past it. When the tag
            // is absent, indexOf gives -1 and start is 35, which fails the check and leaves the
            // HTML whole. It is also left whole when no closing tag follows the opening one.
            int start = html.indexOf("<span style=\"white-space:pre-line;\">") + 36;
            int end = html.lastIndexOf("</span>");
            if (start >= 36 && end > start) {
                html = html.substring(start, end);
            }
        }
        loaded = false;
        MainThreadExecutor.getInstance().post(new PolicyDeliveryTask(this, html));
    }

    @Override
    public final void run() {
        Context context = ActivityTracker.getInstance().getApplication2();
        String html = null;
        // Without a tracked application there is no cache or asset to read, so null is delivered.
        if (context == null) {
            deliver(null);
            return;
        }

        if (url != null) {
            // If this external-storage directory can be neither found nor made, the app's external
            // cache dir replaces it when that is non-null; otherwise the original path is kept.
            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + context.getPackageName() + "/cache/");
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                try {
                    File externalCache = context.getExternalCacheDir();
                    if (externalCache != null) {
                        cacheDir = externalCache;
                    }
                } catch (Exception exception) {
                    boolean inCompany = Logger.isInCompany;
                }
            }

            String cacheFilePath = cacheDir.getAbsolutePath() + "/privacy/";
            // The file name is the URL's hashCode, so each URL gets its own cached copy.
            File cachedFile = new File(cacheFilePath, String.valueOf(url.hashCode()));
            // A missing file counts as modified at time 0, which always exceeds the week limit and
            // forces a download.
            long lastModified = cachedFile.exists() ? cachedFile.lastModified() : 0L;

            // Download again when the cached copy is older than a week
            if (System.currentTimeMillis() - lastModified > 604800000L) {
                // Written to a temp file first, so the cached copy is replaced only when CommonHelpers.writeText
                // returns true.
                File tempFile = new File(cacheFilePath, url.hashCode() + ".download");
                String downloadedHtml = (String) HttpExecutor.execute(new FetchRequest(url, 15000, 30000, new RetryPolicy(3)));
                if (downloadedHtml != null) {
                    FileUtils.createFile(tempFile.getAbsolutePath(), true);
                    if (CommonHelpers.writeText(tempFile, downloadedHtml)) {
                        cachedFile.delete();
                        tempFile.renameTo(cachedFile);
                    }
                    // The downloaded text is delivered even when writing the cache failed.
                    deliver(downloadedHtml);
                    return;
                }
            }

            // Reached when there was no download or it returned null, so a stale cached copy still
            // serves as a fallback. Empty files are skipped.
            if (cachedFile.exists() && cachedFile.length() > 0L) {
                String cachedHtml;
                try {
                    cachedHtml = CommonHelpers.readText(new FileInputStream(cachedFile), null);
                } catch (FileNotFoundException exception) {
                    boolean inCompany = Logger.isInCompany;
                    cachedHtml = null;
                }

                if (cachedHtml != null) {
                    deliver(cachedHtml);
                    return;
                }
            }
        }

        // Reached with no URL, or when neither download nor cache gave text; html stays null if
        // the asset is absent or unreadable.
        if (assetName != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(assetName);
                html = CommonHelpers.readText(inputStream, null);
            } catch (IOException exception) {
            } finally {
                CommonHelpers.closeQuietly(inputStream);
            }
        }

        deliver(html);
    }
}
