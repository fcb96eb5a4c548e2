package coroutines;

/**
 * The main-thread dispatcher. getState is the dispatcher itself, or the error standing in for a
 * dispatcher that could not be created.
 */
public abstract class MainDispatcher {
    public Object getState() {
        return this;
    }
}
