package com.prisario.adv;

/**
 * Refreshes the placements of an AdManager, e.g. after the app was in the background a while.
 */
public final class AdController {
    private final AdManager manager;

    AdController(AdManager manager) {
        this.manager = manager;
    }

    public final void refresh() {
        manager.reloadStale();
    }
}
