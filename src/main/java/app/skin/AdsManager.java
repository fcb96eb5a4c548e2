package app.skin;

import android.view.View;

import androidx.privacysandbox.ads.adservices.topics.e_2;

import app.theme.ThemeManager;

import skin.ThemeSource;

/**
 * The app's theme manager: holds the theme source set at start-up and skins views with its
 * current theme.
 */
public final class AdsManager extends SkinManager {
    private static final AdsManager INSTANCE = new AdsManager();
    private ThemeSource themeSource;

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void setThemeManager(ThemeManager themeManager) {
        this.themeSource = themeManager;
    }

    @Override
    public e_2 getCurrentTheme() {
        ThemeSource source = themeSource;
        if (source == null) {
            source = ThemeManager.getInstance();
            themeSource = source;
        }
        return source.getTheme();
    }

    public e_2 getTheme() {
        return getCurrentTheme();
    }

    public e_2 getSkin() {
        return getCurrentTheme();
    }

    /** Skins a view tree with the current theme, offering each tag to the activity first. */
    public void dispatchTheme(View root, e_2 theme, AdClickListener listener) {
        if (root != null && theme != null) {
            theme.l();
            walk(root, theme, null, listener);
        }
    }

    public void applySkin(View view) {
        if (view != null) {
            walk(view, getCurrentTheme(), null, null);
        }
    }

    public void applyTheme(View view) {
        applySkin(view);
    }

    public void applyTo(View view) {
        applySkin(view);
    }

    public void bindView(View view) {
        applySkin(view);
    }
}
