package util.collection;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /** The list itself, or a compact read-only list when it holds none or one element. */
    public static List wrap(List list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }
}
