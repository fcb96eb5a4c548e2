package app.coroutines.internal;

import app.coroutines.context.CoroutineScopeContext;

/**
 * Attached as suppressed to a job's exception to name the context it ran in. It carries no stack
 * trace of its own.
 */
public final class ContextDiagnosticException extends RuntimeException {
    private final transient CoroutineScopeContext context;

    public ContextDiagnosticException(CoroutineScopeContext context) {
        super(String.valueOf(context));
        this.context = context;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override
    public String getLocalizedMessage() {
        return String.valueOf(context);
    }
}
