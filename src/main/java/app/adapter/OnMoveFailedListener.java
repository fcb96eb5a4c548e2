package app.adapter;

/**
 * Told when a dragged row could not be moved to the place it was dropped on.
 */
public interface OnMoveFailedListener {
    void onMoveFailed();
}
