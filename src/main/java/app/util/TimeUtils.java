/*
 * Formats millisecond durations as minutes and seconds, and timestamps by pattern. formatDate
 * keeps one SimpleDateFormat per thread, because that class is not thread-safe, and changes its
 * pattern only when a call asks for a different one.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private static final ThreadLocal formatCache = new ThreadLocal();

    public static String formatDuration(long duration) {
        // Up to 1 ms shows "00:00", and anything else under a second shows "00:01", rather than
        // rounding down to zero.
        if (duration <= 1) {
            return "00:00";
        }
        if (duration < 1000) {
            return "00:01";
        }
        duration /= 1000;
        // Minutes are not capped or split into hours: 125000 ms gives "02:05", and 6000000 ms
        // gives "100:00".
        final long minutes = duration / 60;
        duration %= 60;
        final StringBuilder sb = new StringBuilder();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (duration < 10) {
            sb.append("0");
        }
        sb.append(duration);
        return sb.toString();
    }

    public static String format(long time, String pattern) {
        return formatDate(time, pattern);
    }

    public static String formatDate(long time, String pattern) {
        SimpleDateFormat format;
        if (pattern == null)
            pattern = "yyyy-MM-dd HH:mm:ss";
        format = (SimpleDateFormat) formatCache.get();
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            formatCache.set(format);
        } else if (!StringHelper.equalsNullable(format.toPattern(), pattern)) {
            format.applyPattern(pattern);
        }
        return format.format(new java.util.Date(time));
    }
}
