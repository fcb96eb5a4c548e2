package util.iterable;

import java.util.Iterator;

/**
 * A sequence that may be iterated only once, as a one-shot iterator can.
 */
public final class SequenceWrapper implements ObjectIterable {
    private SequenceSource source;

    public SequenceWrapper(SequenceSource source) {
        this.source = source;
    }

    @Override
    public synchronized Iterator iterator() {
        SequenceSource current = source;
        if (current == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        source = null;
        return current.iterator();
    }
}
