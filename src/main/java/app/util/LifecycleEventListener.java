package app.util;

/**
 * Listener of Application or Activity or Service lifecycle events.
 */
public interface LifecycleEventListener {
    /**
     * Exceptions thrown here are caught by the tracker and ignored.
     */
    void onLifecycleEvent(ActivityEvent event);
}
