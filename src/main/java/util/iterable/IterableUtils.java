/*
 * Copies elements into a new ArrayList and wraps it with ListUtils.wrap. Each call consumes the
 * source's iterator, so a second call on an IteratorIterable returns an empty list.
 */
package util.iterable;

import util.collection.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IterableUtils extends IterableBase {
    public static List toList(SequenceSource source) {
        List newList = new ArrayList();
        for (Iterator itr = source.iterator(); itr.hasNext(); ) newList.add(itr.next());
        return ListUtils.wrap(newList);
    }

    public static List toList(ObjectIterable iterable) {
        List newList = new ArrayList();
        for (Iterator itr = iterable.iterator(); itr.hasNext(); ) newList.add(itr.next());
        return ListUtils.wrap(newList);
    }
}
