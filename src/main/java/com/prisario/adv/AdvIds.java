/*
 * Resolves the gift screen's view ids by name through AdvResources and keeps them as constants,
 * fixed the first time the class is used.
 */
package com.prisario.adv;

/**
 * View ids of the gift screen layout.
 */
public final class AdvIds {
    /**
     * A name with no match, or an application not yet known when the class loads, leaves the value
     * 0 for good.
     */
    public static final int giftIcon = AdvResources.find("gift_icon", "id");
    public static final int giftName = AdvResources.find("gift_name", "id");
    public static final int giftDetail = AdvResources.find("gift_detail", "id");
    public static final int giftPanel = AdvResources.find("gift_panel", "id");
    public static final int giftAction = AdvResources.find("gift_action", "id");
    public static final int giftClose = AdvResources.find("gift_close", "id");
    public static final int giftContainer = AdvResources.find("gift_container", "id");
    public static final int giftItemIcon = AdvResources.find("gift_item_icon", "id");
    public static final int giftItemName = AdvResources.find("gift_item_name", "id");

    private AdvIds() {
    }
}
