package app.gift;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.ActivityTracker;

import model.GiftVersionInfo;

import java.util.Map;

/**
 * The app wall's show settings as last received from its server (GiftVersionInfo), kept in the
 * "gift_version_store" preferences, and whether the user has rated the app.
 */
public final class GiftVersionStore {
    private static final String PREFS = "gift_version_store";

    private GiftVersionStore() {
    }

    private static SharedPreferences prefs() {
        Context context = ActivityTracker.getInstance().getApplication2();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private static long getLong(String key, long def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getLong(key, def);
    }

    public static void setVersionInfo(GiftVersionInfo info) {
        SharedPreferences prefs = prefs();
        if (prefs == null || info == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("gift_version", info.getGiftVersion())
                .putInt("show_mode", info.getShowMode())
                .putLong("app_open_min_interval", info.getAppOpenMinInterval())
                .putInt("interval_count", info.getIntervalCount());
        for (Map.Entry<String, Integer> entry : info.getTagLimits().entrySet()) {
            editor.putInt("limit_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static int getGiftVersion() {
        return getInt("gift_version", 0);
    }

    public static int getCurrentVersion() {
        return getGiftVersion();
    }

    public static int getShowMode() {
        return getInt("show_mode", 0);
    }

    public static long getAppOpenMinInterval() {
        return getLong("app_open_min_interval", 0L);
    }

    /** The server's interval count, or def when it sent none. */
    public static int getIntervalCount(int def) {
        int count = getInt("interval_count", -1);
        return count < 0 ? def : count;
    }

    /** The server's limit for the tag, or def when it sent none. */
    public static int getLimitFor(int def, String tag) {
        return getInt("limit_" + tag, def);
    }

    /** A tag whose limit the server set to 0 is switched off; so is every tag while rating forbids it. */
    public static boolean isTagAllowed(String tag, boolean rateAllowed) {
        return rateAllowed && getLimitFor(-1, tag) != 0;
    }

    /** A gift can be offered: not yet rated, and the wall has a gift to show. */
    public static boolean isGiftAvailable() {
        SharedPreferences prefs = prefs();
        boolean rated = prefs != null && prefs.getBoolean("rated", false);
        return !rated && AppWallManager.getInstance().hasAvailableGift();
    }

    public static void setRated(boolean rated) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean("rated", rated).apply();
        }
    }
}
