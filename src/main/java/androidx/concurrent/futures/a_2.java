/*
 * Concatenates three strings in order; a null argument becomes "null".
 */
package androidx.concurrent.futures;

public final class a_2 {
    private a_2() {
    }

    public static String a(String first, String second, String third) {
        return first + second + third;
    }
}
