package coroutines.internal;

/**
 * Something that settles one decision for a given affected object.
 */
public abstract class DecisionBase {
    public abstract Object decide(Object affected);
}
