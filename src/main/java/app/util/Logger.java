package app.util;

import android.os.Environment;

public final class Logger {
    public static final boolean isInCompany;

    static {
        boolean inCompany;
        try {
            // The marker file is probed once at class load; any exception leaves the flag false.
            inCompany = FileUtils.exists2(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.acmestudio/.isInCompany");
        } catch (Exception e) {
            inCompany = false;
        }
        isInCompany = inCompany;
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, Exception e) {
    }

    public static void logDebug(String tag, String msg) {
    }
}
