package app.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import app.util.ActivityTracker;

/** The favourite online ringtones: key (the audio's path or url) to the audio as JSON. */
public final class FavoriteManager {
    private static final String NAME = "favorite_audios";
    private static volatile FavoriteManager instance;

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    /** The store, or null before the application is known. */
    public SharedPreferences getPreferences() {
        Context context = ActivityTracker.getInstance().getApplication2();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String json) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null && key != null) {
            preferences.edit().putString(key, json).apply();
        }
    }

    public void add(String key, String json) {
        put(key, json);
    }

    /** Removes the favourite of key; the first argument is not used. */
    public void remove(Object unused, String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null && key != null) {
            preferences.edit().remove(key).apply();
        }
    }
}
