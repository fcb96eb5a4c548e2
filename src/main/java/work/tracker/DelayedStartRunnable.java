package work.tracker;

import work.model.WorkItem;

/**
 * Hands a work item to the tracker's scheduler once its delay is over.
 */
final class DelayedStartRunnable implements Runnable {
    final DelayedWorkTracker tracker;
    final WorkItem workItem;

    DelayedStartRunnable(DelayedWorkTracker tracker, WorkItem workItem) {
        this.tracker = tracker;
        this.workItem = workItem;
    }

    @Override
    public final void run() {
        tracker.unschedule(workItem.id);
        tracker.scheduler.schedule(workItem);
    }
}
