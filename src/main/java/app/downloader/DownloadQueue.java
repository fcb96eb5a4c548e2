/*
 * Runs HTTP downloads for the whole app on one pool of two threads. states holds each url while it
 * is waiting or running, so a url is not queued again until its fetch ends. cancelled holds urls
 * whose fetch should be skipped before it starts or stopped at the next buffer. fetch streams the
 * body into target plus .download and renames it on success, posting started and progress events
 * to the main thread; each event goes to every listener registered for its key plus the listener
 * passed with the request.
 */
package app.downloader;

import android.app.Application;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import app.common.ServerAddress;
import app.util.ActivityTracker;
import app.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP into local files, one queue shared by the app. A registered listener
 * hears the events (on the main thread) of its key; the listener of a request hears all of its own.
 */
public final class DownloadQueue {
    /**
     * Result codes passed to onDownloadFinished.
     */
    public static final int RESULT_DONE = 0;
    public static final int RESULT_FAILED = 1;

    /**
     * STATE_DONE is never stored in states; getState(url, target) reports it from the target file.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_DONE = 3;

    private static final String TAG = "DownloadQueue";
    /**
     * Started, progress and finished events all go through this handler, so listeners run on the
     * main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a listener drop out once nothing else refers to it; each listener maps to one
     * key, and registering it again replaces that key.
     */
    private static final Map<DownloadListener, String> listeners = new WeakHashMap<>();
    /**
     * Holds only queued or running urls; locked on itself because callers and pool threads both
     * change it.
     */
    private static final Map<String, Integer> states = new HashMap<>();
    /**
     * Synchronized because cancel runs on the caller's thread while fetch checks the set on a pool
     * thread.
     */
    private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Created on first use by executor().
     */
    private static ExecutorService executor;

    private DownloadQueue() {
    }

    /** Registers the listener for the events of key (a group name); a listener has one key. */
    public static void register(DownloadListener listener, String key) {
        // WeakHashMap is not thread safe, so every access locks the map.
        synchronized (listeners) {
            listeners.put(listener, key);
        }
    }

    /** Registers the listener for the events of one file's url. */
    public static void addListener(DownloadListener listener, String url) {
        register(listener, url);
    }

    /** Stops the download of url, or drops it from the queue. */
    public static void cancel(String url) {
        // Only a queued or running url is marked, so cancelling an unknown url does nothing and
        // cannot stop a later download of it.
        if (url != null && getState(url) != STATE_NONE) {
            cancelled.add(url);
        }
    }

    /** STATE_WAITING or STATE_RUNNING while queued or loading, STATE_DONE when target exists. */
    public static int getState(String url, String target) {
        // A queued url reports its own state first, so a target left from an earlier download
        // still counts as waiting or running while a new one is queued.
        int state = getState(url);
        if (state == STATE_NONE && target != null && new File(target).exists()) {
            return STATE_DONE;
        }
        return state;
    }

    /**
     * Urls absent from states are STATE_NONE.
     */
    private static int getState(String url) {
        synchronized (states) {
            Integer state = states.get(url);
            return state == null ? STATE_NONE : state;
        }
    }

    /** Queues one file; events are keyed by its url. Returns false when it is queued already. */
    public static boolean download(String url, String target, DownloadListener listener) {
        // mark claims the url under the states lock; for a null url or one already queued this
        // returns false and the listener is not used.
        if (!mark(url)) {
            return false;
        }
        executor().execute(() -> {
            // The url serves as the key for started, progress and result events alike.
            int result = fetch(url, target, url, listener);
            // dispatchFinished posts to the main thread itself, so the result arrives after the
            // started and progress posts fetch made earlier from this thread.
            dispatchFinished(listener, result, url);
        });
        return true;
    }

    /**
     * Queues the files of a group one after another; each file reports under its url and the
     * group reports its start, overall progress (files done of all) and result under its name.
     */
    public static void downloadGroup(String name, List<String> urls, List<String> targets, DownloadListener listener) {
        final ArrayList<String> queuedUrls = new ArrayList<>();
        final ArrayList<String> queuedTargets = new ArrayList<>();
        // Each url is paired with the target at the same index; urls already queued elsewhere are
        // left out and so count neither in the group's progress nor in its result.
        for (int i = 0; i < urls.size(); i++) {
            if (mark(urls.get(i))) {
                queuedUrls.add(urls.get(i));
                queuedTargets.add(targets.get(i));
            }
        }
        // When every url was null or already queued, the group reports nothing at all, not even a
        // result.
        if (queuedUrls.isEmpty()) {
            return;
        }
        executor().execute(() -> {
            // Posted before fetch posts the first file's start from this same thread, so the
            // group's start arrives first.
            mainHandler.post(() -> dispatchStarted(listener, name));
            int result = RESULT_DONE;
            // The files load one after another on a single pool thread, so a group occupies at
            // most one of the two threads.
            for (int i = 0; i < queuedUrls.size(); i++) {
                String url = queuedUrls.get(i);
                int fileResult = fetch(url, queuedTargets.get(i), url, listener);
                dispatchFinished(listener, fileResult, url);
                // One failed or cancelled file makes the group result RESULT_FAILED, but the
                // remaining files still load.
                if (fileResult != RESULT_DONE) {
                    result = RESULT_FAILED;
                }
                // Example: with 3 queued files, the group name receives progress 1/3, 2/3 and 3/3
                // after each file, whatever that file's result.
                final long done = i + 1;
                mainHandler.post(() -> dispatchProgress(listener, name, done, queuedUrls.size()));
            }
            // Posted after the last progress post, so the group's result arrives last.
            dispatchFinished(listener, result, name);
        });
    }

    /**
     * Check and insert happen under one lock so two callers cannot both queue the same url; an old
     * cancel mark is cleared so the new request runs.
     */
    private static boolean mark(String url) {
        if (url == null) {
            return false;
        }
        synchronized (states) {
            if (states.containsKey(url)) {
                return false;
            }
            states.put(url, STATE_WAITING);
        }
        cancelled.remove(url);
        return true;
    }

    /**
     * Synchronized on the class so that concurrent first calls create a single pool.
     */
    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /** Loads url into target (through a temporary file); returns the result code. */
    private static int fetch(String url, String target, String key, DownloadListener listener) {
        // A url cancelled while waiting is dropped before any connection or started event, and its
        // listeners only receive RESULT_FAILED.
        if (cancelled.remove(url)) {
            clearState(url);
            return RESULT_FAILED;
        }
        synchronized (states) {
            states.put(url, STATE_RUNNING);
        }
        // Posted because fetch runs on a pool thread.
        mainHandler.post(() -> dispatchStarted(listener, key));
        // The body goes to target.download first, so target itself changes only once the whole
        // body has arrived.
        File temp = new File(target + ".download");
        HttpURLConnection connection = null;
        boolean success = false;
        try {
            File parent = temp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // The address requested is ServerAddress.resolve's result, while states, cancel marks
            // and event keys keep the original url.
            connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 leaves success false, so the temp file is deleted and
            // RESULT_FAILED returned without an exception.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the server sends no length, and that -1 reaches
                // listeners as total.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long lastPost = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Cancel is checked once per buffer of up to 8192 bytes; the exception
                        // goes to the catch below and the finally block cleans up.
                        if (cancelled.contains(url)) {
                            throw new InterruptedException("cancelled");
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        long now = System.currentTimeMillis();
                        // Progress is posted at most about every 200 ms; a buffer read 150 ms
                        // after the last post is written but not reported, so the final bytes may
                        // never appear in a progress event.
                        if (now - lastPost > 200) {
                            lastPost = now;
                            final long progress = done;
                            mainHandler.post(() -> dispatchProgress(listener, key, progress, total));
                        }
                    }
                }
                File file = new File(target);
                // Any existing target is deleted first so that renameTo can put the new file in
                // its place.
                file.delete();
                success = temp.renameTo(file);
                // a file outside the app's own data joins the device's media library
                Application application = ActivityTracker.getInstance().getApplication2();
                // Files under the app's own files directory are not scanned.
                if (success && application != null && !target.startsWith(FileUtils.getAppFilesDir())) {
                    MediaScannerConnection.scanFile(application, new String[]{target}, null, null);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "download " + url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Removes partial or unrenamed data after a failure, a cancel or a non-200 reply.
            if (!success) {
                temp.delete();
            }
            // Clearing both the cancel mark and the state lets the same url be downloaded again,
            // also after a cancel.
            cancelled.remove(url);
            clearState(url);
        }
        return success ? RESULT_DONE : RESULT_FAILED;
    }

    private static void clearState(String url) {
        synchronized (states) {
            states.remove(url);
        }
    }

    /**
     * Collects the registered listeners whose key equals key, then adds the request's listener
     * only if it is not among them, so no listener hears one event twice.
     */
    private static List<DownloadListener> targets(DownloadListener requestListener, String key) {
        ArrayList<DownloadListener> list = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<DownloadListener, String> entry : listeners.entrySet()) {
                if (key.equals(entry.getValue())) {
                    list.add(entry.getKey());
                }
            }
        }
        if (requestListener != null && !list.contains(requestListener)) {
            list.add(requestListener);
        }
        return list;
    }

    private static void dispatchStarted(DownloadListener requestListener, String key) {
        for (DownloadListener l : targets(requestListener, key)) {
            l.onDownloadStarted(key);
        }
    }

    private static void dispatchProgress(DownloadListener requestListener, String key, long progress, long total) {
        for (DownloadListener l : targets(requestListener, key)) {
            l.onDownloadProgress(key, progress, total);
        }
    }

    private static void dispatchFinished(DownloadListener requestListener, int result, String key) {
        // Unlike the started and progress helpers, this one posts itself, so pool threads call it
        // directly.
        mainHandler.post(() -> {
            for (DownloadListener l : targets(requestListener, key)) {
                l.onDownloadFinished(result, key);
            }
        });
    }
}
