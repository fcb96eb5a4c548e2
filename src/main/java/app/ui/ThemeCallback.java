package app.ui;

/**
 * Callbacks for applying a theme to a fragment.
 */
public interface ThemeCallback {
    /**
     * Applies the given theme to the implementer's views.
     */
    void applyTheme(androidx.privacysandbox.ads.adservices.topics.e_2 theme);
    void onReady();
    void onPayload(Object payload);
}
