/*
 * Formats a millisecond timestamp with a caller-supplied pattern. It applies that pattern to one
 * shared SimpleDateFormat before each format call.
 */
package app.ringtone.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public final class TimeFormatter {
    public static final int DEFAULT_FLAG = 0;

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    public static String format(long timeMillis, String pattern) {
        formatter.applyPattern(pattern);
        return formatter.format(Long.valueOf(timeMillis));
    }
}
