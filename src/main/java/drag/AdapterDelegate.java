package drag;

/**
 * An adapter whose rows can be reordered by dragging: told each time a row passes another.
 */
public interface AdapterDelegate {
    void onItemMove(int from, int to);
}
