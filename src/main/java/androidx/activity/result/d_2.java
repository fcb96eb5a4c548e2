/*
 * Concatenates two strings; a null argument becomes the text "null".
 */
package androidx.activity.result;

public final class d_2 {
    private d_2() {
    }

    public static String f(String first, String second) {
        return first + second;
    }
}
