/*
 * Keeps the cause of a failed operation for a() to return; toString() shows its message, or "null"
 * when no cause was given.
 */
package androidx.work;

/**
 * Failed operation state with its cause.
 */
public final class x_2 extends a0_2 {
    private final Throwable throwable;

    public x_2(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable a() {
        return throwable;
    }

    @Override
    public String toString() {
        return "FAILURE (" + (throwable == null ? null : throwable.getMessage()) + ")";
    }
}
