package drag;

/**
 * A row holder told when it is picked up and dropped by a drag.
 */
public interface DragCallback {
    void onDragStart();

    void onDragEnd();
}
