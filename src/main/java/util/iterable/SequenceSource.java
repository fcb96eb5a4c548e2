package util.iterable;

import java.util.Iterator;

/**
 * Anything that hands out its elements through an iterator.
 */
public interface SequenceSource {
    Iterator iterator();
}
