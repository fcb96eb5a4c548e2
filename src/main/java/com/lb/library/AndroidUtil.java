package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Library entry points: the one-time initialisation and starting/ending activities.
 */
public final class AndroidUtil {
    private static Application application;
    private static long buildTime;

    private AndroidUtil() {
    }

    /** Keeps the application and the build time stamp (seconds) the app was built with. */
    public static void initInternal(Context context, int buildTimeSeconds) {
        Context appContext = context.getApplicationContext();
        application = appContext instanceof Application ? (Application) appContext
                : context instanceof Application ? (Application) context : null;
        buildTime = buildTimeSeconds * 1000L;
    }

    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Finishes the activity without a transition animation. */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
