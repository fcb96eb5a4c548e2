/*
 * Adds one to a click counter kept in private shared preferences each time track is called,
 * reading the current value and writing the incremented one asynchronously.
 */
package tracking;

import android.content.Context;

import app.util.ActivityTracker;

/**
 * Counts clicks in the gift dialogs ("gift_clicks" in the "appwall_stats" preferences).
 */
public final class ClickTracker {
    private ClickTracker() {
    }

    public static void track() {
        Context context = ActivityTracker.getInstance().getApplication2();
        // No application context, no count: the click is dropped rather than failing.
        if (context == null) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("appwall_stats", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first click ever stores 1.
        prefs.edit().putInt("gift_clicks", prefs.getInt("gift_clicks", 0) + 1).apply();
    }
}
