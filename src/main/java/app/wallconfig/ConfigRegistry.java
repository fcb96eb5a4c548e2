package app.wallconfig;

import app.gift.AppWallConfig;

/**
 * Holds the app wall configuration in force, for parts that are not handed the manager.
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

    public final synchronized AppWallConfig getCurrent() {
        return current;
    }
}
