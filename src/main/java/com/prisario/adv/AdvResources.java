package com.prisario.adv;

import android.content.Context;

import app.util.ActivityTracker;

/**
 * Looks up the ad module's resources by name in the app package (the module has no R of its own).
 * Returns 0 when the application is not known yet or the resource does not exist.
 */
final class AdvResources {
    private AdvResources() {
    }

    static int find(String name, String type) {
        Context context = ActivityTracker.getInstance().getApplication2();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
