package com.prisario.adv;

/**
 * Entry point of the ad module: the process-wide AdManager.
 */
public final class AdvManager {
    private AdvManager() {
    }

    public static AdManager getInstance() {
        return AdManager.getInstance();
    }
}
