package com.prisario.adv;

/**
 * Short accessor of the ad module's manager.
 */
public final class c_2 {
    private c_2() {
    }

    public static AdManager a() {
        return AdManager.getInstance();
    }
}
