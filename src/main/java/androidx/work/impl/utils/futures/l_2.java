package androidx.work.impl.utils.futures;

import java.util.concurrent.ExecutionException;

/**
 * Result that is set once, with a value (h) or a failure (j); get() waits for it.
 */
public final class l_2 {
    private boolean done;
    private Object value;
    private Throwable failure;

    private l_2() {
    }

    public static l_2 i() {
        return new l_2();
    }

    public synchronized boolean h(Object result) {
        if (done) {
            return false;
        }
        value = result;
        done = true;
        notifyAll();
        return true;
    }

    public synchronized boolean j(Throwable throwable) {
        if (done) {
            return false;
        }
        failure = throwable;
        done = true;
        notifyAll();
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }
}
