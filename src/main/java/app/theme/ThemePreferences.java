/*
 * Wraps SharedPreferences access behind a provider and adds typed getters, putters and a batch
 * update. The shared instance from getInstance wraps a second instance built on the name
 * theme_cache_file. isNightMode and getCurrentTheme go through that inner instance, while the
 * plain getters and putters use the provider of the instance they are called on. Reads fall back
 * to their default and writes are skipped while no application is tracked.
 */
package app.theme;

import app.util.ActivityTracker;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.core.util.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemePreferences {
    // Either a prefs.PreferenceProvider or, for the shared instance, a nested ThemePreferences
    private final Object store;
    private static ThemePreferences instance;

    public ThemePreferences() {
        // The theme methods cast store back to this nested instance. Instances built here should
        // use only those methods, since getPreferences casts store to a provider.
        this.store = new ThemePreferences("theme_cache_file");
    }

    public ThemePreferences(prefs.PreferenceProvider provider) {
        this.store = provider;
    }

    public ThemePreferences(String name) {
        // The name is wrapped in f_2, which the constructor chain requires to be a
        // prefs.PreferenceProvider.
        this(new f_2(name));
    }

    public static ThemePreferences getInstance() {
        if (instance == null) {
            instance = new ThemePreferences();
        }
        return instance;
    }

    public final int getInt(int defaultValue, String key) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }

    public final long getLong(long defaultValue, String key) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public final DefaultTheme getCurrentTheme() {
        ThemePreferences themeStore = (ThemePreferences) this.store;
        // Example: a stored theme_id of 3 is rewritten as 1 and LIGHT_THEME is returned. A missing
        // id reads as 1 and nothing is written. Every path returns LIGHT_THEME.
        int themeId = themeStore.getInt(1, "theme_id");
        DefaultTheme defaultTheme = ThemeManager.LIGHT_THEME;
        if (themeId == 1) {
            return defaultTheme;
        }

        themeStore.putInt2(1, "theme_id");
        return defaultTheme;
    }

    public final boolean isNightMode() {
        // Reads through the inner instance; false when the key is unset or no application is
        // tracked.
        return ((ThemePreferences) this.store).getBoolean("theme_night_mode", false);
    }

    public final void putInt2(int value, String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public final void putBoolean2(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public final void putString2(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * putBoolean and putString only forward to putBoolean2 and putString2, so both spellings write
     * the same way.
     */
    public final void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    public final void putString(String key, String value) {
        putString2(key, value);
    }

    /** Stores whether the category of this name was downloaded. */
    public final void setCategoryDownloaded(String name, boolean downloaded) {
        putBoolean2(name, downloaded);
    }

    /** Stores values and removes removeKeys in one edit. */
    public final void put(HashMap<String, ?> values, String... removeKeys) {
        updatePreferences(values, removeKeys);
    }

    public final void putAll(HashMap<String, ?> values) {
        updatePreferences(values);
    }

    public final void updatePreferences(HashMap<String, ?> values, String... removeKeys) {
        // An empty removeKeys array becomes null, so putAll, which passes none, skips the removal
        // step.
        applyPreferences(removeKeys.length > 0 ? Arrays.asList(removeKeys) : null, values);
    }

    public final void applyPreferences(List<String> removeKeys, HashMap<String, ?> lookup) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            boolean changed = false;

            // Only keys already present are removed, and only such a removal marks the edit as
            // changed.
            if (removeKeys != null && removeKeys.size() > 0) {
                Iterator<String> iterator = removeKeys.iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (preferences.contains(key)) {
                        editor.remove(key);
                        changed = true;
                    }
                }
            }

            if (lookup != null && lookup.size() > 0) {
                Iterator<? extends Map.Entry<String, ?>> iterator = lookup.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ?> entry = iterator.next();
                    Object value = entry.getValue();

                    // Values of any other type, such as Double or null, are skipped without error.
                    if (value instanceof Integer) {
                        editor.putInt((String) entry.getKey(), (Integer) entry.getValue());
                    } else if (value instanceof Boolean) {
                        editor.putBoolean((String) entry.getKey(), (Boolean) entry.getValue());
                    } else if (value instanceof String) {
                        editor.putString((String) entry.getKey(), (String) entry.getValue());
                    } else if (value instanceof Float) {
                        editor.putFloat((String) entry.getKey(), (Float) entry.getValue());
                    } else if (value instanceof Long) {
                        editor.putLong((String) entry.getKey(), (Long) entry.getValue());
                    } else if (value instanceof Set) {
                        editor.putStringSet((String) entry.getKey(), (Set) entry.getValue());
                    }
                }

                // Set once the map is non-empty, even if every entry was skipped, so apply still
                // runs.
                changed = true;
            }

            // All removals and puts go out in a single asynchronous apply. Nothing is written when
            // no key was removed and the map was empty.
            if (changed) {
                editor.apply();
            }
        }
    }

    public final SharedPreferences getPreferences() {
        SharedPreferences preferences = null;
        Application application = ActivityTracker.getInstance().getApplication2();
        if (application != null) {
            // This cast needs store to be a provider, which holds for instances made from a name
            // or a provider but not for the shared instance.
            preferences = ((prefs.PreferenceProvider) this.store).b(application);
        }
        return preferences;
    }
}
