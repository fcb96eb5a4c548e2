/*
 * Serves two sources of audio through one singleton. The app's own outputs live in a SQLite table
 * with a unique path column. Writes go through toValues, and reads go through queryOutputs and
 * fromRow, newest date_added first. Most edits match rows by path, but the rename pair matches by
 * MediaStore id plus date_added, and replaceId matches by id alone. The device's audio is read
 * from the MediaStore by queryMedia, which turns each existing file into an Audio with folder,
 * extension and millisecond dates; sorted lists and folder listings are built on it. findByPath
 * consults the app table before the MediaStore.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.util.Log;
import app.util.ActivityTracker;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio of the device (read from the MediaStore) and the app's own outputs (trim, merge, mix,
 * convert, record, video, download), which are kept in the "audio" table with their state.
 */
public final class AudioRepository2 extends SQLiteOpenHelper {
    /**
     * These are values of the type column; only TYPE_CONVERT is queried here, by
     * getConvertedAudios.
     */
    public static final int TYPE_TRIM = 1;
    public static final int TYPE_MERGE = 2;
    public static final int TYPE_MIX = 3;
    public static final int TYPE_RECORD = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_CONVERT = 6;

    private static final String TAG = "AudioRepository";
    private static final String DB_NAME = "audio.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored output with it.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "audio";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile AudioRepository2 instance;

    private final Context context;

    private AudioRepository2(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static AudioRepository2 getInstance() {
        if (instance == null) {
            synchronized (AudioRepository2.class) {
                if (instance == null) {
                    instance = new AudioRepository2(ActivityTracker.getInstance().getApplication2());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is UNIQUE, which is what lets insert replace a row of the same path. audio_id holds
        // the MediaStore id, not the row key _id.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "audio_id INTEGER,"
                + "path TEXT UNIQUE,"
                + "title TEXT,"
                + "name TEXT,"
                + "display_name TEXT,"
                + "artist TEXT,"
                + "album TEXT,"
                + "folder TEXT,"
                + "format TEXT,"
                + "duration INTEGER,"
                + "size INTEGER,"
                + "date_added INTEGER,"
                + "date_modified INTEGER,"
                + "type INTEGER,"
                + "kind INTEGER,"
                + "state INTEGER,"
                + "status INTEGER,"
                + "viewed INTEGER,"
                + "favorite INTEGER,"
                + "volume REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    // ---- the app's outputs -------------------------------------------------------------------

    private static ContentValues toValues(Audio audio) {
        ContentValues values = new ContentValues();
        values.put("audio_id", audio.getId());
        values.put("path", audio.getPath());
        values.put("title", audio.getTitle());
        values.put("name", audio.getName());
        values.put("display_name", audio.getDisplayName());
        values.put("artist", audio.getArtist());
        values.put("album", audio.getAlbum());
        // When the audio carries no folder, the full parent directory of its path is stored, e.g.
        // /sdcard/Music for /sdcard/Music/a.mp3.
        String folder = audio.getFolder();
        if (folder == null && audio.getPath() != null) {
            folder = new File(audio.getPath()).getParent();
        }
        values.put("folder", folder);
        values.put("format", audio.getFormat());
        values.put("duration", audio.getDuration());
        values.put("size", audio.getSize());
        // A missing date_added is stored as the current time in milliseconds.
        values.put("date_added", audio.getDateAdded() > 0 ? audio.getDateAdded() : System.currentTimeMillis());
        values.put("date_modified", audio.getDateModified());
        values.put("type", audio.getType());
        values.put("kind", audio.getKind());
        values.put("state", audio.getState());
        values.put("status", audio.getStatus());
        values.put("viewed", audio.getViewed());
        values.put("favorite", audio.getFavorite());
        values.put("volume", audio.getVolume());
        return values;
    }

    private static Audio fromRow(Cursor c) {
        // The MediaStore id from audio_id, not the row key, becomes the Audio's id.
        Audio audio = new Audio(c.getInt(c.getColumnIndexOrThrow("audio_id")));
        audio.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        audio.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        audio.setName(c.getString(c.getColumnIndexOrThrow("name")));
        audio.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
        audio.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
        audio.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
        audio.setFolder(c.getString(c.getColumnIndexOrThrow("folder")));
        // The stored folder is usually a full path, so it also serves as folderPath; MediaStore
        // entries instead get the bare folder name as folder.
        audio.setFolderPath(audio.getFolder());
        audio.setFormat(c.getString(c.getColumnIndexOrThrow("format")));
        audio.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
        audio.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        audio.setDateAdded(c.getLong(c.getColumnIndexOrThrow("date_added")));
        audio.setDateModified(c.getLong(c.getColumnIndexOrThrow("date_modified")));
        audio.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        audio.setKind(c.getInt(c.getColumnIndexOrThrow("kind")));
        audio.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        audio.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        audio.setViewed(c.getInt(c.getColumnIndexOrThrow("viewed")));
        audio.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")));
        audio.setVolume(c.getFloat(c.getColumnIndexOrThrow("volume")));
        // Every row from the table is tagged media type 1.
        audio.setMediaType(1);
        return audio;
    }

    private List<Audio> queryOutputs(String selection, String[] args, String limit) {
        ArrayList<Audio> list = new ArrayList<>();
        // Null columns read all of them, which fromRow needs; limit, when not null, caps the count
        // after the newest-first ordering.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "date_added DESC", limit)) {
            while (c.moveToNext()) {
                list.add(fromRow(c));
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are returned, so callers get a short
            // or empty list rather than an exception.
            Log.e(TAG, "query", e);
        }
        return list;
    }

    /** Adds an output, or replaces the row of the same path. */
    public synchronized long insert(Audio audio) {
        // Without a path there is no key to store under, so -1 is returned, the same value
        // SQLite's insert gives on failure.
        if (audio == null || audio.getPath() == null) {
            return -1;
        }
        if (audio.getDateAdded() <= 0) {
            // This is set on the object too, so the object and its row hold the same date_added
            // that update and restore later match on.
            audio.setDateAdded(System.currentTimeMillis());
        }
        // CONFLICT_REPLACE deletes the row holding the same path and inserts a new one, so the
        // returned row id is a new one.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(audio),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long addAudio(Audio audio) {
        return insert(audio);
    }

    /** Stores the audio's current fields: updates its row, or adds one. */
    public synchronized void save(Audio audio) {
        if (audio == null || audio.getPath() == null) {
            return;
        }
        // Rewrites every column of the row with this path; a new row is added only when no such
        // row exists.
        int rows = getWritableDatabase().update(TABLE, toValues(audio), "path = ?", new String[]{audio.getPath()});
        if (rows == 0) {
            insert(audio);
        }
    }

    public synchronized int update(Audio audio, ContentValues values) {
        // Writes just the given columns to the row with the audio's path and returns the number of
        // rows changed, which is 0 when the audio has no row.
        return getWritableDatabase().update(TABLE, values, "path = ?", new String[]{audio.getPath()});
    }

    /** After a rename: the row of the audio (found by id, its copy already holds the new path) gets the new title and path. */
    public synchronized void update(Audio audio, String title, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("name", title);
        values.put("path", path);
        // folder is recomputed as the new parent directory, since a rename may move the file to
        // another folder.
        values.put("folder", new File(path).getParent());
        // Outputs not yet known to the media store share id -1 or 0: their time of creation tells them apart.
        getWritableDatabase().update(TABLE, values, "audio_id = ? AND date_added = ?",
                new String[]{String.valueOf(audio.getId()), String.valueOf(audio.getDateAdded())});
        // The object takes the new title and path even when no row matched both id and date_added.
        audio.setTitle(title);
        audio.setPath(path);
    }

    /** A failed rename: the audio and its row go back to the old title and path. */
    public synchronized void restore(Audio audio, String title, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("name", title);
        values.put("path", path);
        // Matches the row the same way as the rename update, by id plus date_added.
        getWritableDatabase().update(TABLE, values, "audio_id = ? AND date_added = ?",
                new String[]{String.valueOf(audio.getId()), String.valueOf(audio.getDateAdded())});
        audio.setTitle(title);
        audio.setPath(path);
    }

    /** The media scanner gave the file a new MediaStore id. */
    public synchronized void replaceId(int oldId, int newId) {
        ContentValues values = new ContentValues();
        values.put("audio_id", newId);
        // Every row carrying oldId is changed, and none is changed when no row has it.
        getWritableDatabase().update(TABLE, values, "audio_id = ?", new String[]{String.valueOf(oldId)});
    }

    public void updateState(Audio audio, int state) {
        // The object is changed first and keeps the new value even when no row has its path.
        audio.setState(state);
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(audio, values);
    }

    /**
     * Follows the same pattern as updateState: the object first, then the one column by path.
     */
    public void updateDuration(Audio audio, int duration) {
        audio.setDuration(duration);
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        update(audio, values);
    }

    /** Marks the output as seen; returns whether its row was written. */
    public boolean updateViewed(Audio audio) {
        audio.setViewed(1);
        ContentValues values = new ContentValues();
        values.put("viewed", 1);
        // Returns false when no row has the audio's path, though the object is marked seen either
        // way.
        return update(audio, values) > 0;
    }

    public synchronized void delete(Audio audio) {
        if (audio != null && audio.getPath() != null) {
            getWritableDatabase().delete(TABLE, "path = ?", new String[]{audio.getPath()});
        }
    }

    public synchronized void deleteAudios(List audios) {
        if (audios == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction: if any element throws, such as a non-Audio or a null,
        // none of the deletes is kept.
        db.beginTransaction();
        try {
            for (Object o : audios) {
                Audio audio = (Audio) o;
                if (audio.getPath() != null) {
                    db.delete(TABLE, "path = ?", new String[]{audio.getPath()});
                }
            }
            // Without this mark, endTransaction rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The last {@code count} converted outputs whose files still exist, newest first. */
    public List<Audio> getConvertedAudios(int count) {
        // The limit is applied before the existence check, so fewer than count may come back: with
        // count 5 and two of those files deleted, three are returned. A count of 0 or less reads
        // all rows.
        List<Audio> list = queryOutputs("type = ?", new String[]{String.valueOf(TYPE_CONVERT)},
                count > 0 ? String.valueOf(count) : null);
        ArrayList<Audio> existing = new ArrayList<>();
        for (Audio audio : list) {
            if (new File(audio.getPath()).exists()) {
                existing.add(audio);
            }
        }
        return existing;
    }

    /** The newest finished output, else null. */
    public Audio getNewestOutput() {
        // Limit 1 with the newest-first order picks the finished output with the latest
        // date_added.
        List<Audio> list = queryOutputs("state = ?", new String[]{"0"}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Outputs still waiting for or in their render (state 1 or 2), newest first. */
    public List<Audio> getPendingOutputs() {
        // Rows of any state other than 0 are returned.
        return queryOutputs("state != ?", new String[]{"0"}, null);
    }

    /** The number of outputs not yet seen (the badge of the main screen). */
    public List<Audio> getAudioList() {
        // Returns the matching rows themselves, newest first: those with both viewed and state
        // equal to 0.
        return queryOutputs("viewed = ? AND state = ?", new String[]{"0", "0"}, null);
    }

    // ---- the device's audio ------------------------------------------------------------------

    private static final String[] MEDIA_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.MIME_TYPE,
    };

    private ArrayList<Audio> queryMedia(String selection, String[] args) {
        // Without an order argument, lists are sorted by title, ignoring case, ascending.
        return queryMedia(selection, args, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE");
    }

    /**
     * The order picked in the sort menu: "key_main_sort" 0 title, 1 album, 2 artist, 3 duration,
     * 5 date added (the default), 6 A-Z by title; "key_main_sort_reverse" (default true) descends.
     */
    static String sortOrder() {
        app.theme.ThemePreferences preferences = app.ringtone.util.AppPreferences.getInstance();
        String column;
        // Any stored value other than 1, 2, 3 or 5 falls back to title. For example, 3 with
        // reverse off gives "duration ASC", and the defaults give "date_added DESC".
        switch (preferences.getInt(5, "key_main_sort")) {
            case 1:
                column = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE";
                break;
            case 2:
                column = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE";
                break;
            case 3:
                column = MediaStore.Audio.Media.DURATION;
                break;
            case 5:
                column = MediaStore.Audio.Media.DATE_ADDED;
                break;
            default:
                column = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";
                break;
        }
        return column + (preferences.getBoolean("key_main_sort_reverse", true) ? " DESC" : " ASC");
    }

    private ArrayList<Audio> queryMedia(String selection, String[] args, String order) {
        ArrayList<Audio> list = new ArrayList<>();
        // Entries without a positive duration are always left out. A caller's selection is wrapped
        // in parentheses so that an OR inside it cannot bypass that filter.
        String where = MediaStore.Audio.Media.DURATION + " > 0";
        if (selection != null) {
            where = where + " AND (" + selection + ")";
        }
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MEDIA_COLUMNS, where, args, order)) {
            // The resolver may return null, and the list is then empty.
            if (c == null) {
                return list;
            }
            while (c.moveToNext()) {
                // Indexes follow MEDIA_COLUMNS: 0 is the id, 1 the data path, 2 the title, and so
                // on up to 10, the MIME type.
                String path = c.getString(1);
                // Entries whose file is gone from disk are skipped, so the list holds only files
                // that exist at query time.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Audio audio = new Audio(c.getInt(0));
                audio.setPath(path);
                audio.setTitle(c.getString(2));
                String displayName = c.getString(3);
                audio.setDisplayName(displayName);
                // name is filled from the title, not from the display name.
                audio.setName(c.getString(2));
                audio.setArtist(c.getString(4));
                audio.setAlbum(c.getString(5));
                audio.setDuration(c.getInt(6));
                audio.setSize(c.getLong(7));
                // MediaStore stores these dates in seconds; multiplying by 1000 gives
                // milliseconds, the unit the app's table uses.
                audio.setDateAdded(c.getLong(8) * 1000);
                audio.setDateModified(c.getLong(9) * 1000);
                audio.setMimeType(c.getString(10));
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    // folder gets only the directory name and folderPath the absolute path, which
                    // getAudiosInFolder and getFolders compare on.
                    audio.setFolder(parent.getName());
                    audio.setFolderPath(parent.getAbsolutePath());
                }
                int dot = path.lastIndexOf('.');
                // A dot counts only inside the file name: /sdcard/Music/tone.MP3 gives extension
                // MP3 and format mp3, while /sdcard/a.b/tone gives neither.
                if (dot > 0 && dot > path.lastIndexOf('/')) {
                    audio.setExtension(path.substring(dot + 1));
                    audio.setFormat(path.substring(dot + 1).toLowerCase());
                }
                list.add(audio);
            }
        } catch (Exception e) {
            // As in queryOutputs, a failure is logged and the entries read so far are returned.
            Log.e(TAG, "media query", e);
        }
        return list;
    }

    public ArrayList<Audio> loadAudios() {
        return queryMedia(null, null);
    }

    public ArrayList<Audio> getAudios() {
        return queryMedia(null, null);
    }

    /** The library list, in the order of the sort menu. */
    public ArrayList<Audio> getAllAudios() {
        return queryMedia(null, null, sortOrder());
    }

    public ArrayList<Audio> getAudiosInFolder(AudioFolder folder) {
        if (folder == null || folder.getPath() == null) {
            // A null folder or folder path yields the whole library.
            return getAllAudios();
        }
        ArrayList<Audio> result = new ArrayList<>();
        // LIKE folder/% also matches files in subfolders, so only entries whose parent is exactly
        // the folder are kept; for /sdcard/Music, /sdcard/Music/Old/a.mp3 is dropped.
        for (Audio audio : queryMedia(MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder.getPath() + "/%"}, sortOrder())) {
            if (folder.getPath().equals(audio.getFolderPath())) {
                result.add(audio);
            }
        }
        return result;
    }

    /** The folders holding the device's audio, with their counts, in name order. */
    public ArrayList<AudioFolder> getFolders() {
        // Counts are kept per absolute folder path; their insertion order does not matter because
        // the list is sorted by name afterwards.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Audio audio : getAllAudios()) {
            if (audio.getFolderPath() != null) {
                Integer n = counts.get(audio.getFolderPath());
                counts.put(audio.getFolderPath(), n == null ? 1 : n + 1);
            }
        }
        ArrayList<AudioFolder> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // The display name is the last path segment, so two folders of the same name under
            // different parents appear as two entries.
            folders.add(new AudioFolder(new File(e.getKey()).getName(), e.getKey(), e.getValue()));
        }
        java.util.Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return folders;
    }

    /** The app's row of the path, else its MediaStore entry, else null. */
    public Audio findByPath(String path) {
        if (path == null) {
            return null;
        }
        // The app's row wins, so an output keeps its type, state and viewed flag even when the
        // MediaStore also knows the file.
        List<Audio> outputs = queryOutputs("path = ?", new String[]{path}, "1");
        if (!outputs.isEmpty()) {
            return outputs.get(0);
        }
        // The MediaStore lookup only returns a file that still exists and has a positive duration.
        ArrayList<Audio> media = queryMedia(MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
        return media.isEmpty() ? null : media.get(0);
    }
}
