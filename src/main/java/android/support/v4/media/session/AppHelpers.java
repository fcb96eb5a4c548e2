package android.support.v4.media.session;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import app.downloader.DownloadListener;
import app.downloader.DownloadQueue;
import app.fileops.FileOperationItem;
import app.output.OutputFileHandler;
import app.util.ActivityTracker;
import app.util.FileUtils;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;

import progress.ProgressListener;

/**
 * Static helpers: output folders (all under Music/RingtoneMaker), sizes, logging flag, text
 * helpers and the online-audio downloads (over DownloadQueue). An instance is the file-task
 * listener of renames, which logs item progress in debug builds.
 */
public final class AppHelpers implements ProgressListener {
    private static volatile boolean debug;

    // ---------------------------------------------------------------- folders

    /**
     * Root of the saved files: Music/RingtoneMaker/ on the shared storage.
     */
    public static String rootFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "RingtoneMaker");
        return dir.getAbsolutePath() + "/";
    }

    /** Folder of trimmed and recorded ringtones. */
    public static String cutterFolder() {
        return folder("Cutter/");
    }

    /** Folder of converted audios. */
    public static String convertFolder() {
        return folder("Convert/");
    }

    /** Folder of merged audios. */
    public static String mergerFolder() {
        return folder("Merger/");
    }

    /** Folder of mixed audios. */
    public static String mixerFolder() {
        return folder("Mixer/");
    }

    private static String folder(String name) {
        String path = rootFolder() + name;
        try {
            new File(path).mkdirs();
        } catch (Exception ignored) {
        }
        return path;
    }

    /**
     * The app's private cache folder (temporary clips, transcodes), ending with "/".
     */
    public static String cacheFolder() {
        Application app = ActivityTracker.getInstance().getApplication2();
        File dir = app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir", "/data/local/tmp"));
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Local file of a downloaded online audio: Music/RingtoneMaker/Download/ plus the url's file
     * name.
     */
    public static String downloadFilePath(Object url) {
        return rootFolder() + "Download/" + fileName(String.valueOf(url));
    }

    /**
     * File in the app's files folder that caches a downloaded data file (category lists), in a
     * folder per host: the version file and the category list have the same file name.
     */
    public static String dataFilePath(String url) {
        return FileUtils.getAppFilesDir() + "data/" + Uri.parse(url).getHost() + "/" + fileName(url);
    }

    private static String fileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.isEmpty() || ".".equals(name) || "..".equals(name) ? String.valueOf(url.hashCode()) : name;
    }

    // ---------------------------------------------------------------- small helpers

    /**
     * Second line of an audio row: the artist, or the folder name when the artist is unknown.
     */
    public static String artistOrFolder(Context context, Audio audio) {
        String artist = audio.getArtist();
        if (!TextUtils.isEmpty(artist) && !"<unknown>".equals(artist)) {
            return artist;
        }
        String path = audio.getPath();
        if (path != null) {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                return parent.getName();
            }
        }
        return "";
    }

    /**
     * Progress refresh interval for a duration: a hundredth of it, between 50 ms and 1 s.
     */
    public static long progressInterval(int duration) {
        return Math.max(50L, Math.min(1000L, duration / 100L));
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void logError(String tag, Exception e) {
        if (debug) {
            Log.e(tag, String.valueOf(e), e);
        }
    }

    /**
     * A content uri of the media provider.
     */
    public static boolean isMediaUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Audio file extensions the scanner accepts (with or without the leading dot).
     */
    public static boolean isAudioExtension(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "mp3":
            case "wav":
            case "aac":
            case "m4a":
            case "flac":
            case "ogg":
            case "amr":
            case "wma":
            case "ape":
            case "opus":
            case "3gp":
                return true;
            default:
                return false;
        }
    }

    /**
     * Title key used for sorting and searching.
     */
    public static String titleKey(String title) {
        return title == null ? null : MediaStore.Audio.keyFor(title);
    }

    /**
     * The title with every case-insensitive match of keyword drawn in color.
     */
    public static CharSequence highlight(int color, Object title, String keyword) {
        String text = title == null ? "" : title.toString();
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return spannable;
    }

    /**
     * Media store id of the audio file at path, or -1 when it is not indexed.
     */
    public static int mediaId(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            logError("AppHelpers", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * The main-dispatcher factories registered as services (coroutines.internal.DispatcherFactory).
     */
    public static List mainDispatcherFactories() {
        ArrayList factories = new ArrayList();
        try {
            Class<?> type = Class.forName("coroutines.internal.DispatcherFactory");
            for (Object factory : ServiceLoader.load(type, type.getClassLoader())) {
                factories.add(factory);
            }
        } catch (ClassNotFoundException e) {
            logError("AppHelpers", e);
        }
        return factories;
    }

    /**
     * Value of a static field of android.app.QueuedWork.
     */
    public static Object queuedWorkField(String fieldName) throws Exception {
        Class<?> queuedWork = Class.forName("android.app.QueuedWork");
        Field field = queuedWork.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Output writer for a new audio file at the audio's path.
     */
    public static OutputFileHandler outputFile(Audio audio, Object extra) {
        return new OutputFileHandler(audio);
    }

    // ---------------------------------------------------------------- downloads

    /**
     * State of the online audio at url (DownloadQueue states; 3 when its local file exists).
     */
    public static int downloadState(String url) {
        return url == null ? DownloadQueue.STATE_NONE : DownloadQueue.getState(url, downloadFilePath(url));
    }

    /**
     * State of a data file at url, kept in the private data folder.
     */
    public static int dataFileState(String url) {
        return url == null ? DownloadQueue.STATE_NONE : DownloadQueue.getState(url, dataFilePath(url));
    }

    /**
     * State of a category download: 2 while any of its urls is queued or running, 3 when all of
     * them are done, otherwise 0.
     */
    public static int categoryState(String name, List urls) {
        if (urls == null || urls.isEmpty()) {
            return DownloadQueue.STATE_NONE;
        }
        boolean allDone = true;
        for (Object url : urls) {
            int state = downloadState(String.valueOf(url));
            if (state == DownloadQueue.STATE_RUNNING || state == DownloadQueue.STATE_WAITING) {
                return DownloadQueue.STATE_RUNNING;
            }
            if (state != DownloadQueue.STATE_DONE) {
                allDone = false;
            }
        }
        return allDone ? DownloadQueue.STATE_DONE : DownloadQueue.STATE_NONE;
    }

    /**
     * Starts the download of one online audio into its local file.
     */
    public static void download(DownloadListener listener, String url) {
        if (url != null) {
            DownloadQueue.download(url, downloadFilePath(url), listener);
        }
    }

    /**
     * Downloads the urls of a category one after another into their local files; the group
     * reports under the category name.
     */
    public static void downloadCategory(String name, ArrayList urls, Object directory, DownloadListener listener) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        ArrayList<String> sources = new ArrayList<>();
        ArrayList<String> targets = new ArrayList<>();
        for (Object url : urls) {
            sources.add(String.valueOf(url));
            targets.add(downloadFilePath(url));
        }
        DownloadQueue.downloadGroup(name, sources, targets, listener);
    }

    // ---------------------------------------------------------------- rename listener

    @Override
    public void onItemStarted() {
    }

    @Override
    public void onItemFinished(FileOperationItem item, boolean success) {
        if (debug) {
            Log.i("FileTask", "renamed " + (item == null ? null : item.getPath2()) + " success:" + success);
        }
    }
}
