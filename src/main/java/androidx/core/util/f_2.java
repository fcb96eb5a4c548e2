/*
 * Supplies SharedPreferences from one private file whose name is fixed at construction.
 */
package androidx.core.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferenceProvider;

/**
 * Preference provider over a named private SharedPreferences file.
 */
public final class f_2 implements PreferenceProvider {
    private final String name;

    public f_2(String name) {
        this.name = name;
    }

    @Override
    public SharedPreferences b(Application application) {
        // Looked up on each call through the given application, so providers with the same name
        // share one file.
        return application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
