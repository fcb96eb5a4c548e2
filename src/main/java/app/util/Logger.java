/*
 * Debug flags are fixed once at class load from whether a marker file exists on external storage.
 * Only log prints, through Log.i when DEBUG is on; the other log methods do nothing.
 */
package app.util;

import android.os.Environment;
import android.util.Log;

public final class Logger {
    public static final boolean isInCompany;
    /** Debug output and checks, on only on test devices. */
    public static final boolean DEBUG;
    public static final boolean debugEnabled;
    public static final boolean enabled;

    static {
        boolean inCompany;
        try {
            // Any failure reaching storage counts as no marker, so all four flags stay false.
            inCompany = FileUtils.exists2(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.acmestudio/.isInCompany");
        } catch (Exception e) {
            inCompany = false;
        }
        isInCompany = inCompany;
        DEBUG = inCompany;
        debugEnabled = inCompany;
        enabled = inCompany;
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, Exception e) {
    }

    public static void logDebug(String tag, String msg) {
    }
}
