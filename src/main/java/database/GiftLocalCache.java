package database;

import android.content.Context;
import android.content.SharedPreferences;

import app.alertfactory.AppWallManager;
import app.gift.WallUrlConfig;

/**
 * Ties the locally stored gift list to the wall address it came from: when the address changed,
 * the stored list version is dropped so the next load asks the new server.
 */
public final class GiftLocalCache {
    private GiftLocalCache() {
    }

    public static synchronized void init(Context context, WallUrlConfig wallUrl) {
        SharedPreferences prefs = AppWallManager.getCache().getPreferences();
        if (prefs == null) {
            return;
        }
        String current = wallUrl == null ? null : wallUrl.getBaseUrl();
        String stored = prefs.getString("wall_url", null);
        if (current == null ? stored != null : !current.equals(stored)) {
            prefs.edit().remove("version").putString("wall_url", current).apply();
        }
    }
}
