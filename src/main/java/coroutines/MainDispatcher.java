package coroutines;

/**
 * Runs jobs on the main thread. getState is the dispatcher itself, or the error standing in for a
 * dispatcher that could not be created.
 */
public abstract class MainDispatcher {
    public abstract void dispatch(Runnable block);

    public Object getState() {
        return this;
    }
}
