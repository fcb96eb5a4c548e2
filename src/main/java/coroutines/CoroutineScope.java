package coroutines;

import coroutines.context.CoroutineContext;

/**
 * Something that runs jobs in a context.
 */
public interface CoroutineScope {
    CoroutineContext getContext();
}
