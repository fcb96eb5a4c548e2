package listener;

import app.configuration.ConfigurationListener;

/**
 * Configuration listener of the dialogs built on BaseDialog.
 */
public interface ConfigurationChangeListener extends ConfigurationListener {
}
