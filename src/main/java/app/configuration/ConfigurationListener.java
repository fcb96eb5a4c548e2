package app.configuration;

import android.content.res.Configuration;

/**
 * Told when the configuration of the view it listens to changes.
 */
public interface ConfigurationListener {
    void onConfigurationChanged(Configuration configuration);
}
