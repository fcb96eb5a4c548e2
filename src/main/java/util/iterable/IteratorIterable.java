/*
 * Adapts a single Iterator as an ObjectIterable. Every iterator() call returns that same, possibly
 * already advanced, iterator.
 */
package util.iterable;

import java.util.Iterator;

public final class IteratorIterable implements ObjectIterable {
    final Iterator itr;

    public IteratorIterable(Iterator itr) {
        this.itr = itr;
    }

    @Override
    public final Iterator iterator() {
        return itr;
    }
}
