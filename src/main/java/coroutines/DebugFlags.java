package coroutines;

/**
 * Debug level of the coroutine internals: 0 off, 1 when the "coroutines.debug" system property
 * is true.
 */
public final class DebugFlags {
    public static final int DEBUG_LEVEL = Boolean.getBoolean("coroutines.debug") ? 1 : 0;

    private DebugFlags() {
    }
}
