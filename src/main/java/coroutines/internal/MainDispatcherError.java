package coroutines.internal;

import coroutines.MainDispatcher;

/**
 * Stands in for a main dispatcher that could not be loaded, with the reason.
 */
public final class MainDispatcherError extends MainDispatcher {
    private final Throwable cause;

    public MainDispatcherError(String hint, Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final String toString() {
        return "Dispatchers.Main[missing" + (cause != null ? ", cause=" + cause : "") + "]";
    }
}
