package app.util;

/**
 * Listener of started Activity count has changed.
 */
@Deprecated
public interface StartCountListener {
    /**
     * Called with no argument after each activity start or stop.
     */
    void onCountChanged();
}
