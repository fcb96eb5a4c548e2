package util;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Equal, with two nulls counting as equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
