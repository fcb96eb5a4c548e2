package prefs;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Supplies the SharedPreferences file a preference wrapper reads and writes.
 */
public interface PreferenceProvider {
    SharedPreferences b(Application application);
}
