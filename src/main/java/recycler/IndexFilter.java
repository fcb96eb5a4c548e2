package recycler;

/**
 * Says whether the row at an adapter position may take part (e.g. be dragged).
 */
public interface IndexFilter {
    boolean accept(int position);
}
