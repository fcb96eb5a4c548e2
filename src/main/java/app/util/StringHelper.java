/*
 * Null-tolerant equality: two nulls are equal, but null and any text are not.
 */
package app.util;

/**
 * String comparisons.
 */
final class StringHelper {
    private StringHelper() {
    }

    static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
