// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not available in this build).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static volatile boolean loadsFail;
    private static Handler handler;

    public static void initialize(Context context) {
    }

    /** When true every load answers with onAdFailedToLoad, so the no-ad paths of the app run. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static boolean loadsFail() {
        return loadsFail;
    }

    /** Runs the callback later on the main looper, as the SDK delivers its callbacks. */
    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
