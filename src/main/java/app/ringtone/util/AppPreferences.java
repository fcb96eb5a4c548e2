/*
 * Provides a lazily created singleton for the app's preferences. On first creation it deletes a
 * fixed set of 13 legacy keys from the underlying SharedPreferences. The constructor queues a
 * removal for each key that is present. It applies all of them in one apply() call, and only when
 * at least one key was found.
 */
package app.ringtone.util;

import android.content.SharedPreferences;

import app.theme.ThemePreferences;

public final class AppPreferences extends ThemePreferences {
    /**
     * The field is volatile so that the double-checked locking in getInstance2 publishes a fully
     * constructed instance to other threads.
     */
    private static volatile AppPreferences instance2;

    private AppPreferences() {
        super(new com.airbnb.lottie.CommonHelpers());
        SharedPreferences prefs = getPreferences();
        // If getPreferences returns null, the legacy-key cleanup is skipped.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            boolean hasChanges = false;
            for (String key : legacyKeys) {
                SharedPreferences currentPrefs = getPreferences();
                boolean hasKey = currentPrefs != null && currentPrefs.contains(key);
                if (hasKey) {
                    editor.remove(key);
                    hasChanges = true;
                }
            }
            if (hasChanges) {
                editor.apply();
            }
        }
    }

    public static AppPreferences getInstance2() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads from both constructing it.
        if (instance2 == null) {
            synchronized (AppPreferences.class) {
                if (instance2 == null) {
                    instance2 = new AppPreferences();
                }
            }
        }
        return instance2;
    }

    /** Callers reach the app's preferences as AppPreferences.getInstance(). */
    public static AppPreferences getInstance() {
        return getInstance2();
    }

    // Legacy keys removed from the preferences on creation
    private static final String[] legacyKeys = {
            "key_app_skin",
            "totalsize",
            "fragment_index",
            "fragment_state",
            "key_folder_show",
            "add_entity_count",
            "current_data_index",
            "uri_path",
            "addserver",
            "enterapp",
            "showgiftdialog",
            "add_ad",
            "curretn_audio_entity"
    };
}
