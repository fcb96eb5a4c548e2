/*
 * String joining helpers; d appends to a builder the caller supplies.
 */
package androidx.core.graphics;

public final class j_2 {
    private j_2() {
    }

    public static String b(String first, String second) {
        return first + second;
    }

    /**
     * Mutates the passed builder; e.g. "x=", 5, "ms" yields "x=5ms".
     */
    public static String d(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
