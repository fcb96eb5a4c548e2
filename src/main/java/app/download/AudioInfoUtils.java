/*
 * Gathers the data behind the online-ringtone screens. loadCategories chooses between the cached
 * category list and a new download through DownloadQueue. toJson and fromJson turn an Audio into
 * one flat JSON object and back, and getFavoriteAudios rebuilds Audio objects from the JSON
 * strings in the favourites preferences. getLocalAudios builds Audio objects from the files in the
 * download directory. Both list readers also store their latest result in the static audios and
 * downloadedAudios fields, and the category methods only start work whose results arrive later
 * through the callback objects handed to DownloadQueue.
 */
package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import app.downloader.DownloadQueue;
import app.favorite.FavoriteManager;
import app.fragment.OnlineCategoriesFragment;
import app.ringtone.util.AppPreferences;
import app.ringtone.util.RingtoneUtils;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import downloads.DirectoryProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online ringtones on the device: the category list download, the favourites (kept as JSON)
 * and the downloaded files.
 */
public final class AudioInfoUtils {
    /** Address of the file with the version and refresh interval of the category list. */
    static final String VERSION_URL = "https://resources.example/data/category_data.xml";
    /** Address of the category list. */
    static final String CATEGORY_URL = "https://music-res.example/ringtonemakerdata/category_data.xml";

    private static final String TAG = "AudioInfoUtils";

    /** The favourites as last read. */
    public static ArrayList audios = new ArrayList();
    /** The downloaded ringtones as last read. */
    public static ArrayList downloadedAudios = new ArrayList();

    /**
     * Holds static members only, so it is not instantiated.
     */
    private AudioInfoUtils() {
    }

    /**
     * Shows the cached category list while its refresh interval runs, else fetches the version
     * file first (CategoryXmlLoader decides from it whether the list itself is fetched again).
     */
    public static void loadCategories(BaseActivity activity, OnlineCategoriesFragment loader) {
        // getPreferences may return null; the zeros used then make interval not positive, so the
        // cache test fails and the version file is fetched.
        SharedPreferences preferences = AppPreferences.getInstance2().getPreferences();
        long interval = preferences == null ? 0 : preferences.getLong("interval_time", 0);
        long last = preferences == null ? 0 : preferences.getLong("last_request_time", 0);
        // The cached list is looked for at the local path derived from CATEGORY_URL, the same path
        // downloadCategories writes to.
        boolean cached = new File(AppHelpers.dataFilePath(CATEGORY_URL)).exists();
        // Example: an interval of 3600000 and a last request 1000000 ms ago gives 1000000 <
        // 3600000, so the cached list is shown through reload(2) with no network use; an interval
        // of 0 makes the test false and the version file is fetched.
        if (cached && interval > 0 && System.currentTimeMillis() - last < interval) {
            loader.reload(2);
            return;
        }
        // download returns false when VERSION_URL is already queued or loading; the running
        // request keeps its own callback, and this loader is not attached to it.
        if (!DownloadQueue.download(VERSION_URL, AppHelpers.dataFilePath(VERSION_URL), new CategoryXmlLoader(activity, loader))) {
            Log.d(TAG, "version file is loading already");
        }
    }

    /** Fetches the category list; PermissionCallback shows it when done. */
    public static void downloadCategories(Activity activity, CategoryLoader loader) {
        // The return value is ignored, so a second call while the list is still downloading queues
        // nothing and its callback is not used.
        DownloadQueue.download(CATEGORY_URL, AppHelpers.dataFilePath(CATEGORY_URL), new PermissionCallback(activity, loader));
    }

    /**
     * Writes each Audio field the favourites keep into one JSON object string; on a JSONException
     * it logs and still returns the fields put so far.
     */
    public static String toJson(Audio audio) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", audio.getId());
            json.put("name", audio.getName());
            json.put("title", audio.getTitle());
            json.put("artist", audio.getArtist());
            json.put("path", audio.getPath());
            json.put("url", audio.getUrl());
            json.put("onlinePath", audio.getOnlinePath());
            json.put("filePath", audio.getFilePath());
            json.put("duration", audio.getDuration());
            json.put("size", audio.getSize());
        } catch (JSONException e) {
            Log.e(TAG, "toJson", e);
        }
        return json.toString();
    }

    /**
     * Returns the same string as toJson, as fromAudio does.
     */
    public static String encode(Audio audio) {
        return toJson(audio);
    }

    public static String fromAudio(Audio audio) {
        return toJson(audio);
    }

    /**
     * Reverse of toJson: missing string keys become null and missing numbers 0, and Audio fields
     * that toJson does not write are not set; text that is not a JSON object gives null.
     */
    static Audio fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Audio audio = new Audio(json.optInt("id"));
            audio.setName(json.optString("name", null));
            audio.setTitle(json.optString("title", null));
            audio.setArtist(json.optString("artist", null));
            audio.setPath(json.optString("path", null));
            audio.setUrl(json.optString("url", null));
            audio.setOnlinePath(json.optString("onlinePath", null));
            audio.setFilePath(json.optString("filePath", null));
            audio.setDuration(json.optInt("duration"));
            audio.setSize(json.optLong("size"));
            return audio;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The favourite online ringtones. */
    public static ArrayList<Audio> getFavoriteAudios(BaseActivity activity) {
        ArrayList<Audio> list = new ArrayList<>();
        SharedPreferences preferences = FavoriteManager.getInstance().getPreferences();
        if (preferences != null) {
            // Each preference value is read as one favourite's JSON; values of other types or
            // unparsable text are skipped instead of failing the whole list.
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                Audio audio = entry.getValue() instanceof String ? fromJson((String) entry.getValue()) : null;
                if (audio != null) {
                    // A favourite stored without a path takes its preference key as the path.
                    if (audio.getPath() == null) {
                        audio.setPath(entry.getKey());
                    }
                    list.add(audio);
                }
            }
        }
        // Replaces the shared audios list, also when it comes out empty.
        audios = list;
        return list;
    }

    /**
     * Same list as getFavoriteAudios, which also updates audios.
     */
    public static ArrayList<Audio> getFavorites(BaseActivity activity) {
        return getFavoriteAudios(activity);
    }

    /** The ringtones downloaded into the download folder, newest first. */
    public static ArrayList<Audio> getLocalAudios() {
        ArrayList<Audio> list = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, which leaves the
        // list empty.
        File[] files = new File(DirectoryProvider.getDownloadDirectory()).listFiles();
        if (files != null) {
            // Sorting by lastModified in descending order puts the newest file first; files
            // changed at 2000 and 5000 come out as 5000, then 2000.
            java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                String name = file.getName();
                // Folders and names ending in .download are skipped, since DownloadQueue writes
                // into target plus .download until the body is complete, so half-loaded files stay
                // out.
                if (!file.isFile() || name.endsWith(".download")) {
                    continue;
                }
                int dot = name.lastIndexOf('.');
                Audio audio = new Audio(0);
                audio.setPath(file.getAbsolutePath());
                audio.setFilePath(file.getAbsolutePath());
                // Only the last extension is dropped: a.b.mp3 becomes a.b, while .mp3 keeps its
                // whole text because dot is 0.
                audio.setName(dot > 0 ? name.substring(0, dot) : name);
                audio.setTitle(audio.getName());
                audio.setSize(file.length());
                audio.setDateModified(file.lastModified());
                audio.setDuration((int) RingtoneUtils.getAudioDuration(audio));
                list.add(audio);
            }
        }
        // Replaces the shared downloadedAudios list, also when it comes out empty.
        downloadedAudios = list;
        return list;
    }

    public static ArrayList<Audio> getAll() {
        return getLocalAudios();
    }
}
