/*
 * Predicate for ViewStateUtils.setEnabledRecursive; true marks a view to skip.
 */
package app.util;

public interface ViewFilter {
    boolean accept(Object object);
}
