package app.wallconfig;

import app.gift.AppWallConfig;

/**
 * Holds a copy of the app wall configuration in force.
 */
public final class ConfigRegistry {
    private static final ConfigRegistry instance = new ConfigRegistry();
    private final AppWallConfig current = new AppWallConfig(0);

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        return instance;
    }

    public final synchronized void apply(AppWallConfig config) {
        current.copyFrom(config);
    }
}
