package com.prisario.adv;

/**
 * Colours of the gift screen.
 */
public final class AdvColors {
    public static final int giftActionBackground = AdvResources.find("appwall_color_install_green", "color");

    private AdvColors() {
    }
}
