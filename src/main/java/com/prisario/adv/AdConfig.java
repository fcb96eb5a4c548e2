package com.prisario.adv;

import android.app.Activity;

import app.ads.ActivityFilter;
import app.wall.gift.ActivityMatcher;

/**
 * Settings given to AdManager.init: which activities may show ads and which one is the main screen.
 */
public final class AdConfig {
    private ActivityFilter activityFilter;
    private ActivityMatcher mainActivityMatcher;
    private long loadRetryDelay;

    /** Every activity may show ads and none is the main one; a failed placement waits 60 s before retrying. */
    public final void useDefaults() {
        activityFilter = null;
        mainActivityMatcher = null;
        loadRetryDelay = 60000L;
    }

    public final void setActivityFilter(ActivityFilter filter) {
        this.activityFilter = filter;
    }

    public final void setMainActivityMatcher(ActivityMatcher matcher) {
        this.mainActivityMatcher = matcher;
    }

    public final long getLoadRetryDelay() {
        return loadRetryDelay;
    }

    public final boolean acceptsActivity(Activity activity) {
        return activity != null && (activityFilter == null || activityFilter.accept(activity));
    }
}
