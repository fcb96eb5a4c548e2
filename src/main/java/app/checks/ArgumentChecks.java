package app.checks;

/**
 * Argument checks.
 */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
