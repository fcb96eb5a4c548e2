package skin;

import androidx.privacysandbox.ads.adservices.topics.e_2;

/**
 * Supplies the current theme and the observable that announces theme changes.
 */
public interface ThemeSource {
    e_2 getTheme();

    ThemeObservable getObservable();
}
