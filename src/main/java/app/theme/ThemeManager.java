/*
 * Keeps a lazily created singleton that answers which theme is in use. It picks the shared dark
 * theme when night mode is on and the light theme otherwise. It also exposes its ActivityHelpers
 * field as the ThemeObservable.
 */
package app.theme;

import androidx.constraintlayout.widget.ActivityHelpers;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import skin.ThemeObservable;
import skin.ThemeSource;

public final class ThemeManager implements ThemeSource {
    public static final DefaultTheme DARK_THEME;
    public static final DefaultTheme LIGHT_THEME;
    private static volatile ThemeManager instance;
    private boolean nightMode;
    private e_2 theme;
    private final ActivityHelpers listeners = new ActivityHelpers();

    static {
        LIGHT_THEME = new DefaultTheme(1);
        DARK_THEME = new DefaultTheme(-1);
    }

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        // Double-checked locking; the volatile field lets other threads see the fully built
        // instance.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }

        return instance;
    }

    @Override
    public e_2 getTheme() {
        e_2 currentTheme = this.theme;
        // Lazy setup on the first call. getCurrentTheme resets any stored theme_id other than 1,
        // the light theme is chosen, and night mode is read once, so later preference changes are
        // not seen. The dark theme copies the light primary color so both share it.
        if (currentTheme == null) {
            ThemePreferences themePreferences = ThemePreferences.getInstance();
            themePreferences.getCurrentTheme();
            this.theme = LIGHT_THEME;
            this.nightMode = ThemePreferences.getInstance().isNightMode();
            DARK_THEME.setPrimaryColor(this.theme.j());
        }

        return this.nightMode ? DARK_THEME : this.theme;
    }

    @Override
    public ThemeObservable getObservable() {
        return this.listeners;
    }

    public void refresh() {
        e_2 currentTheme = getTheme();
        currentTheme.getClass();
    }
}
