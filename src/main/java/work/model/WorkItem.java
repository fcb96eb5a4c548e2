package work.model;

/**
 * A piece of deferred work: its id and the time (ms since the epoch) it is due.
 */
public final class WorkItem {
    public final String id;
    private final long runAt;

    public WorkItem(String id, long runAt) {
        this.id = id;
        this.runAt = runAt;
    }

    public final long nextRunTime() {
        return runAt;
    }
}
