package androidx.work.impl.utils.futures;

/**
 * Result that is set once, with a value (h) or a failure (j); a later set answers false.
 */
public final class l_2 {
    private boolean done;

    private l_2() {
    }

    public static l_2 i() {
        return new l_2();
    }

    public synchronized boolean h(Object result) {
        if (done) {
            return false;
        }
        done = true;
        return true;
    }

    public synchronized boolean j(Throwable throwable) {
        if (done) {
            return false;
        }
        done = true;
        return true;
    }
}
