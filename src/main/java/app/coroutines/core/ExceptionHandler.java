package app.coroutines.core;

import app.coroutines.context.CoroutineScopeContext;

/**
 * A global handler told about an uncaught background-job exception, with the job's context,
 * before the thread's own uncaught handler gets it. Registered through java.util.ServiceLoader.
 */
public interface ExceptionHandler {
    void handleException(CoroutineScopeContext context, Throwable exception);
}
