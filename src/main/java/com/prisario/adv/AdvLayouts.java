package com.prisario.adv;

/**
 * Layouts of the ad module's screens.
 */
public final class AdvLayouts {
    public static final int activityGalleVio = AdvResources.find("activity_gallevio", "layout");

    private AdvLayouts() {
    }
}
