package app.coroutines.core;

/**
 * A global handler told about an uncaught background-job exception before the thread's own
 * uncaught handler gets it. Registered through java.util.ServiceLoader.
 */
public interface ExceptionHandler {
    void handleException();
}
