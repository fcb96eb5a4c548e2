package skin;

import androidx.privacysandbox.ads.adservices.topics.e_2;

import app.ui.ThemeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the theme listeners and tells them when the theme changes.
 */
public class ThemeObservable {
    private final List<ThemeCallback> callbacks = new ArrayList<>();

    public final synchronized void addCallback(ThemeCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final synchronized void removeCallback(ThemeCallback callback) {
        callbacks.remove(callback);
    }

    public final void notifyThemeChanged(e_2 theme) {
        List<ThemeCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (ThemeCallback callback : copy) {
            callback.applyTheme(theme);
        }
    }
}
