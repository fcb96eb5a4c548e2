/*
 * Holds one lifecycle event for a LifecycleEventListener: the Context it came from, an event type
 * code, and the activity and service counts read when the event was built. ActivityTracker fills a
 * new instance through the setters for each dispatch, and listeners read it through the getters.
 */
package app.util;

import android.content.Context;

/**
 * Snapshot of a lifecycle event handed to {@link LifecycleEventListener}.
 */
public final class ActivityEvent {
    private Context context;
    private int activityCount;
    private int serviceCount;
    /**
     * Uses the codes listed above ActivityTracker.dispatchEvent.
     */
    private int eventType;

    public final Context getContext() {
        return context;
    }

    public final int getEventType() {
        return eventType;
    }

    public final int getActivityCount() {
        return activityCount;
    }

    public final int getServiceCount() {
        return serviceCount;
    }

    public final void setContext(final Context context) {
        this.context = context;
    }

    public final void setEventType(final int eventType) {
        this.eventType = eventType;
    }

    public final void setActivityCount(final int activityCount) {
        this.activityCount = activityCount;
    }

    public final void setServiceCount(final int serviceCount) {
        this.serviceCount = serviceCount;
    }

}
