package app.util;

/**
 * Listener of Activity count has changed.
 */
@Deprecated
public interface ActivityCountListener {
    /**
     * Called with no argument after the tracked activity list changes.
     */
    void onCountChanged();
}
