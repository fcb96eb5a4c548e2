/*
 * Process-wide list of activities with no duplicates; removing an activity also finishes it.
 */
package storage.saf;

import android.app.Activity;

import java.util.ArrayList;

public final class ActivityStack {

    /**
     * getInstance creates this lazily, with no synchronization.
     */
    private static ActivityStack instance;
    private final ArrayList activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public final void addActivity(Activity activity) {
        if (!this.activities.contains(activity)) {
            this.activities.add(activity);
        }
    }

    /**
     * Only an activity still in the list is finished. Removing one that was never added, or was
     * already removed, does nothing.
     */
    public final void removeActivity(Activity activity) {
        if (this.activities.contains(activity)) {
            this.activities.remove(activity);
            activity.finish();
        }
    }
}
