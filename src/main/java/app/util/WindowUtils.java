/*
 * Turns off the contrast the system enforces behind a window's navigation bar.
 */
package app.util;

import android.view.Window;

public final class WindowUtils {
    public static void disableNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
