package app.util;

import android.view.View;

/**
 * Status bar helpers for screens drawn under the status bar.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** Makes the placeholder view as tall as the status bar. */
    public static void adjustHeightToStatusBar(View view) {
        WindowUtils2.adjustHeightToStatusBar(view);
    }
}
