package androidx.work;

/**
 * An operation whose state moves from running to succeeded or failed.
 */
public interface b0_2 {
    a0_2 b = new InProgress();

    final class InProgress extends a0_2 {
        @Override
        public String toString() {
            return "IN_PROGRESS";
        }
    }
}
