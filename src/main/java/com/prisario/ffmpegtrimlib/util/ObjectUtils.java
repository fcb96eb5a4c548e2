/*
 * Null-or-empty check covering char sequences, collections, maps and arrays.
 */
package com.prisario.ffmpegtrimlib.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** True for null, an empty char sequence, collection or map, and an empty array. */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Array.getLength also handles primitive arrays; any other object, numbers included,
        // counts as not empty.
        return object.getClass().isArray() && Array.getLength(object) == 0;
    }
}
