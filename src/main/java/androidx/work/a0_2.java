package androidx.work;

/**
 * State of an operation: running (b0_2.b), succeeded (z_2) or failed (x_2).
 */
public abstract class a0_2 {
    a0_2() {
    }
}
