package com.prisario.adv;

/**
 * Drawables of the gift screen.
 */
public final class AdvDrawables {
    public static final int giftActionIcon = AdvResources.find("gift_action_icon", "drawable");

    private AdvDrawables() {
    }
}
