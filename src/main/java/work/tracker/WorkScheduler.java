package work.tracker;

import work.model.WorkItem;

/**
 * Starts work that is due.
 */
public interface WorkScheduler {
    void schedule(WorkItem workItem);
}
