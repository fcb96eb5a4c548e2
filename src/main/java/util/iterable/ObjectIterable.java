package util.iterable;

import java.util.Iterator;

/**
 * A sequence of objects.
 */
public interface ObjectIterable extends SequenceSource {
    @Override
    Iterator iterator();
}
