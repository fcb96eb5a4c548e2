package ad.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.ActivityTracker;

/**
 * Ad switches kept in the "ad_settings" preferences (premium, ads removed, gifts disabled) and
 * the count of full-screen ads on screen right now.
 */
public final class AdSettings {
    private static final String PREFS = "ad_settings";
    private static int showingCount;
    private static boolean exitAdShowing;

    private AdSettings() {
    }

    private static SharedPreferences prefs() {
        Context context = ActivityTracker.getInstance().getApplication2();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean flag(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static boolean isPremium() {
        return flag("premium");
    }

    public static boolean isAdRemoved() {
        return flag("ad_removed");
    }

    public static boolean isGiftDisabled() {
        return flag("gift_disabled");
    }

    /** Full-screen ads on screen, the exit ad included. */
    public static synchronized int getShowingCount() {
        return showingCount + (exitAdShowing ? 1 : 0);
    }

    public static synchronized void onAdShown() {
        showingCount++;
    }

    public static synchronized void onAdHidden() {
        if (showingCount > 0) {
            showingCount--;
        }
    }

    public static synchronized void setExitAdShowing(boolean showing) {
        exitAdShowing = showing;
    }
}
