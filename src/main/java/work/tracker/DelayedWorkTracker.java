/*
 * Keeps one pending delayed runnable per work id and hands it to a DelayScheduler. schedule
 * cancels and replaces any runnable already held for the id, then waits until the item's next run
 * time. unschedule cancels the runnable and forgets it; an unknown id does nothing.
 */
package work.tracker;

import androidx.work.Logger;

import java.util.HashMap;

import work.model.WorkItem;
import work.scheduler.DelayScheduler;

public final class DelayedWorkTracker
{
    static final String TAG;
    final WorkScheduler scheduler;
    private final DelayScheduler delayScheduler;
    private final HashMap runnables;

    public DelayedWorkTracker(WorkScheduler scheduler, DelayScheduler delayScheduler)
    {
        this.scheduler = scheduler;
        this.delayScheduler = delayScheduler;
        this.runnables = new HashMap();
    }

    public final void schedule(WorkItem workItem)
    {
        // Removing and cancelling first means an id never has two runnables pending at once.
        Runnable previous = (Runnable)this.runnables.remove(workItem.id);
        if (previous != null)
        {
            this.delayScheduler.cancel(previous);
        }

        DelayedStartRunnable runnable = new DelayedStartRunnable(this, workItem);
        this.runnables.put(workItem.id, runnable);
        long now = System.currentTimeMillis();
        long nextRunTime = workItem.nextRunTime();
        DelayScheduler delayScheduler = this.delayScheduler;
        // Example: a nextRunTime 1,500 ms ahead gives a delay of 1500; a time already past gives a
        // negative delay, which is passed on unchanged.
        long delay = nextRunTime - now;
        delayScheduler.scheduleDelayed(runnable, delay);
    }

    public final void unschedule(String id)
    {
        Runnable runnable = (Runnable)this.runnables.remove(id);
        if (runnable != null)
        {
            this.delayScheduler.cancel(runnable);
        }
    }

    static
    {
        TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    }
}
