package skin;

import androidx.privacysandbox.ads.adservices.topics.e_2;

/**
 * Supplies the current theme and its observable.
 */
public interface ThemeSource {
    e_2 getTheme();

    ThemeObservable getObservable();
}
