package app.text;

/**
 * A builder that already holds a + b.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder concat(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
