/*
 * Reads every video with a positive duration from the MediaStore on a background thread and groups
 * the videos by parent folder name. On the main thread it publishes the result into several views
 * of the same data: a flat list, a name-to-videos map, a name list, an entry list, and the
 * picker's current selection. addListener is the entry point: it registers a listener and either
 * starts the single load or, after a successful one, reports it again. updateItem swaps a changed
 * item into every list, and release empties the state so that a later addListener loads again.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import app.entity.MediaEntry;
import app.util.ActivityTracker;
import editor.MergePlayerListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import model.MediaItem;

/**
 * The videos of the device (from the MediaStore), grouped by folder, and the folders the video
 * picker shows at the moment.
 */
public final class MediaManager {
    private static final String TAG = "MediaManager";
    private static volatile MediaManager instance;

    /**
     * Load results and callbacks go through this main-looper handler, so the shared lists are
     * replaced and listeners are told on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MergePlayerListener> listeners = new ArrayList<>();
    private final CopyOnWriteArrayList<MediaEntry> mediaEntries = new CopyOnWriteArrayList<>();
    private final ArrayList<MediaItem> allMedia = new ArrayList<>();
    private final ArrayList<String> videoList = new ArrayList<>();
    private final LinkedHashMap<String, List<MediaItem>> directoryMap = new LinkedHashMap<>();
    private List selectedKeys = new ArrayList();
    private Map selectedItems = new LinkedHashMap();
    /**
     * loading stops a second load thread from starting while one runs. loaded becomes true only
     * after a successful load.
     */
    private boolean loading;
    private boolean loaded;

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /** Adds the listener and loads the videos if needed; it hears onLoadComplete or onLoadFailed. */
    public synchronized void addListener(MergePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (loaded) {
            // The callback is posted rather than called, so it arrives after addListener returns,
            // and it goes to every registered listener, not just the new one.
            mainHandler.post(() -> notifyLoaded(true));
        } else if (!loading) {
            loading = true;
            new Thread(this::load, "MediaManager").start();
        }
    }

    private void load() {
        boolean ok = true;
        ArrayList<MediaItem> items = new ArrayList<>();
        Context context = ActivityTracker.getInstance().getApplication2();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED};
        // Only rows with a duration above 0 are read, newest first. That order carries into
        // allMedia and into each folder's list.
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Video.Media.DURATION + " > ?", new String[]{"0"},
                MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows whose file no longer exists on disk are dropped.
                if (path != null && new File(path).exists()) {
                    // DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds; for
                    // example, 1700 becomes 1700000.
                    items.add(new MediaItem(path, c.getString(1), c.getInt(2), c.getLong(3), c.getLong(4) * 1000));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "video query", e);
            ok = false;
        }
        LinkedHashMap<String, List<MediaItem>> map = new LinkedHashMap<>();
        for (MediaItem item : items) {
            File parent = new File(item.getPath()).getParentFile();
            // The key is only the folder's name, so /a/Camera and /b/Camera share one group. A
            // file with no parent goes under "". The LinkedHashMap keeps folders in the order of
            // their newest video.
            String key = parent == null ? "" : parent.getName();
            List<MediaItem> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(item);
        }
        final boolean success = ok;
        mainHandler.post(() -> {
            // Every shared field is swapped under the instance lock, the same lock updateItem and
            // release use.
            synchronized (MediaManager.this) {
                allMedia.clear();
                allMedia.addAll(items);
                directoryMap.clear();
                directoryMap.putAll(map);
                videoList.clear();
                videoList.addAll(map.keySet());
                mediaEntries.clear();
                for (Map.Entry<String, List<MediaItem>> e : map.entrySet()) {
                    mediaEntries.add(new MediaEntry(e.getKey(), e.getValue()));
                }
                // The selection gets copies of the key list and the map, but the video lists
                // inside the map are the same objects as in directoryMap.
                setVideoData(new ArrayList(videoList), new LinkedHashMap(directoryMap));
                loading = false;
                // On failure loading clears and loaded stays false, so the next addListener tries
                // again. The lists gathered before the error are still published.
                loaded = success;
            }
            notifyLoaded(success);
        });
    }

    private void notifyLoaded(boolean success) {
        // Iterating over a copy lets listeners be added or cleared during the callbacks without a
        // ConcurrentModificationException.
        for (MergePlayerListener listener : new ArrayList<>(listeners)) {
            if (success) {
                listener.onLoadComplete();
            } else {
                listener.onLoadFailed();
            }
        }
    }

    /** Every video, newest first. */
    public List getAllMedia() {
        // This is the live list, not a copy, and it is replaced in place by each published load
        // and by release.
        return allMedia;
    }

    /** One entry per folder of videos. */
    public CopyOnWriteArrayList<MediaEntry> getMediaEntries() {
        return mediaEntries;
    }

    /** The names of the folders of videos. */
    public List getVideoList() {
        return videoList;
    }

    /** Folder name to its videos. */
    public Map getDirectoryMap() {
        return directoryMap;
    }

    public boolean hasVideos() {
        return !allMedia.isEmpty();
    }

    /** The folders the picker shows now: their names, and name to videos. */
    public void setVideoData(List keys, Map items) {
        selectedKeys = keys == null ? new ArrayList() : keys;
        selectedItems = items == null ? new LinkedHashMap() : items;
    }

    public List getSelectedType() {
        return selectedKeys;
    }

    public Map getSelectedItems() {
        return selectedItems;
    }

    /** Puts the changed copy of a video (after a trim) in the place of the old one. */
    public synchronized void updateItem(MediaItem item) {
        if (item == null) {
            return;
        }
        // The old item is found by equals; for MediaItem that means the same path, so the new copy
        // replaces it.
        replace(allMedia, item);
        for (List<MediaItem> list : directoryMap.values()) {
            replace(list, item);
        }
        // Only the List values of the selection map are searched, since setVideoData accepts any
        // map.
        for (Object list : selectedItems.values()) {
            if (list instanceof List) {
                replace((List) list, item);
            }
        }
    }

    private static void replace(List list, MediaItem item) {
        // Only the first equal element is replaced.
        int index = list.indexOf(item);
        if (index >= 0) {
            list.set(index, item);
        }
    }

    /**
     * loading is not reset, so a load already running still publishes its result after this call.
     */
    public synchronized void release() {
        listeners.clear();
        allMedia.clear();
        directoryMap.clear();
        videoList.clear();
        mediaEntries.clear();
        selectedKeys = new ArrayList();
        selectedItems = new LinkedHashMap();
        loaded = false;
    }
}
