package util;

/**
 * Build switches of the app.
 */
public final class AppConfig {
    /** Extra diagnostics, on only on test devices. */
    public static final boolean enabled = app.util.Logger.isInCompany;

    private AppConfig() {
    }
}
