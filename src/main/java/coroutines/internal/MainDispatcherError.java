package coroutines.internal;

import coroutines.MainDispatcher;

/**
 * Stands in for a main dispatcher that could not be loaded; using it throws with the reason.
 */
public final class MainDispatcherError extends MainDispatcher {
    private final Object hint;
    private final Throwable cause;

    public MainDispatcherError(Object hint, Throwable cause) {
        this.hint = hint;
        this.cause = cause;
    }

    public MainDispatcherError(Object hint, Object cause) {
        this(hint, cause instanceof Throwable ? (Throwable) cause : null);
    }

    public MainDispatcherError(String hint, Throwable cause) {
        this((Object) hint, cause);
    }

    @Override
    public final void dispatch(Runnable block) {
        String message = "Module with the Main dispatcher is missing" + (hint != null ? " (" + hint + ")" : "");
        throw new IllegalStateException(message, cause);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Main[missing" + (cause != null ? ", cause=" + cause : "") + "]";
    }
}
