/*
 * Success state without a value; only toString() sets it apart from other states.
 */
package androidx.work;

/**
 * Succeeded operation state.
 */
public final class z_2 extends a0_2 {
    @Override
    public String toString() {
        return "SUCCESS";
    }
}
