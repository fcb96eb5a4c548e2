package com.prisario.adv.request;

import java.util.ArrayList;

/**
 * The ad unit ids of one placement, in the order they are tried, and the ad type they load
 * (1 banner, 2 interstitial, 3 inline banner, 4/8/10 native, 5 rewarded, 6 app open, 7 rewarded
 * interstitial).
 */
public final class AdmobIdGroup {
    private final int type;
    private final ArrayList items;

    public AdmobIdGroup(int type, ArrayList items) {
        this.type = type;
        this.items = items;
    }

    public final int getType() {
        return type;
    }

    public final ArrayList getItems() {
        return items;
    }
}
