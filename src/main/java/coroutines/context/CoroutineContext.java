package coroutines.context;

/**
 * The set of elements a job runs with; its toString describes them.
 */
public interface CoroutineContext {
}
