/*
 * Reports whether the device is connected, returning false for a null context instead of passing
 * it on to WindowUtils2.
 */
package util;

import android.content.Context;

import app.util.WindowUtils2;

/**
 * Network state.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && WindowUtils2.isNetworkConnected(context);
    }
}
