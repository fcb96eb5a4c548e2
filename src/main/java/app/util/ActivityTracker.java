/*
 * Follows Activity lifecycles through the Application callbacks that init registers. It keeps the
 * created, not yet destroyed activities in creation order, a count of started activities and a
 * count of services that report themselves. Each change goes to the deprecated count listeners
 * and, as an ActivityEvent snapshot, to the LifecycleEventListeners. One shared instance comes
 * from getInstance. Nothing is tracked until init has registered the callbacks with an
 * Application.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.BackgroundExecutor;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    final static String TAG = "ActivityLifecycle";

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile ActivityTracker instance;

    private boolean debugLogging = false;
    /**
     * Only markInForeground sets this to true, and no code here sets it back.
     */
    private boolean inForeground = false;

    private Application application;

    /**
     * Makes the AppInitCallback run once for each registered Application; it is reset whenever
     * init registers a new Application.
     */
    private boolean callbackInvoked;

    /**
     * Ordered by creation, so the last element is the newest live activity; guarded by its own
     * monitor.
     */
    private final ArrayList activities = new ArrayList();
    /**
     * Rises on each onActivityStarted and falls on each onActivityStopped, so it is 0 when no
     * activity is between start and stop.
     */
    private final AtomicInteger startedCount = new AtomicInteger(0);
    /**
     * Changes only through onServiceStarted/onServiceStopped, so services must call both for the
     * count to balance.
     */
    private final AtomicInteger serviceCount = new AtomicInteger(0);

    /**
     * A set, so adding the same listener twice has no effect; add and remove change it only on the
     * main thread.
     */
    private final HashSet lifecycleListeners = new HashSet(1);
    @Deprecated
    private final ArrayList activityCountListeners = new ArrayList(1);
    @Deprecated
    private final ArrayList startCountListeners = new ArrayList(1);

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Each listener runs in its own try, so one that throws is logged and the rest are still
     * called.
     */
    private void notifyActivityCountChanged(int count) {
        if (!this.activityCountListeners.isEmpty()) {
            for (Iterator iterator = this.activityCountListeners.iterator(); iterator.hasNext(); ) {
                ActivityCountListener listener = (ActivityCountListener) iterator.next();
                try {
                    listener.onCountChanged();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }

    private void notifyStartCountChanged(int count) {
        if (!this.startCountListeners.isEmpty()) {
            for (Iterator iterator = this.startCountListeners.iterator(); iterator.hasNext(); ) {
                StartCountListener listener = (StartCountListener) iterator.next();
                try {
                    listener.onCountChanged();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }

    // eventType: 1 created, 2 started, 5 stopped, 6 destroyed, 7 service started, 8 service stopped
    private void dispatchEvent(final Context context, final int eventType) {
        // Returns before building a snapshot when no one is listening.
        if (this.lifecycleListeners.isEmpty())
            return;
        final ActivityEvent event = new ActivityEvent();
        event.setContext(context);
        event.setEventType(eventType);
        event.setServiceCount(this.serviceCount.get());
        event.setActivityCount(this.activities.size());
        int startedCount = this.startedCount.get();
        // Iterates over a copy, so a listener that adds or removes listeners on the main thread
        // during its callback cannot break the loop.
        for (final Iterator iterator = new ArrayList(this.lifecycleListeners).iterator(); iterator.hasNext(); ) {
            final LifecycleEventListener lifecycleEventListener = (LifecycleEventListener) iterator.next();
            try {
                lifecycleEventListener.onLifecycleEvent(event);
            } catch (final Exception e) {
                Log.w(TAG, "lifecycle listener failed", e);
            }
        }
    }

    public final void addLifecycleListener(final LifecycleEventListener listener) {
        // Off the main thread the add is posted and happens later, so events dispatched before the
        // post runs are missed.
        if (BackgroundExecutor.isMainThread())
            lifecycleListeners.add(listener);
        else
            MainThreadExecutor.getInstance().post(() -> addLifecycleListener(listener));
    }

    public final void finishAllActivities() {
        List list;
        // The list is copied under the lock and finished outside it, so changes to activities
        // while finishing don't affect the loop.
        synchronized (this.activities) {
            list = new LinkedList(activities);
        }

        while (!list.isEmpty()) {
            Activity activity = (Activity) list.remove(0);
            if (activity != null) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    if (Logger.isInCompany) {

                    }
                }
            }
        }
        if (this.debugLogging) {
            Log.d(TAG, "finishAllActivities");
        }
    }

    public final Application getApplication() {
        return application;
    }

    public final Application getApplication2() {
        return application;

    }

    /**
     * Returns the most recently created activity still alive, or null when none is.
     */
    public final Activity getTopActivity() {
        synchronized (this.activities) {
            if (this.activities.isEmpty())
                return null;
            return (Activity) activities.get(activities.size() - 1);
        }
    }

    /**
     * @param context  Application, Activity or Service
     * @param callback initialized callback
     */
    public final void init(Context context, AppInitCallback callback) {
        // The Application is taken from an Activity, an Application or a Service; any other
        // context returns at once, and the callback does not run.
        Application application = null;
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
            application = activity.getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Service) {
            application = ((Service) context).getApplication();
        } else {
            return;
        }

        boolean created = false;
        // Double-checked: the callbacks are registered again only when no Application is set or a
        // different one is passed; then created is true.
        if (this.application == null || this.application != application) {
            synchronized (this) {
                if (this.application == null || this.application != application) {
                    this.application = application;
                    application.registerActivityLifecycleCallbacks(this);
                    created = true;
                    if (this.debugLogging) {
                        Log.d(TAG, "initialize()");
                    }
                    this.callbackInvoked = false;
                }
            }
        }
        // Runs the callback on a new registration or if it has not run yet; a repeat init with the
        // same Application skips it.
        if (callback != null && (created || !this.callbackInvoked)) {
            this.callbackInvoked = true;
            callback.onAppInit(application);
        }
        // An Activity passed to init already exists when the callbacks are registered, so it is
        // added by hand and reported as a created event (1).
        if (created && activity != null) {
            synchronized (this.activities) {
                this.activities.add(activity);
            }
            this.notifyActivityCountChanged(this.activities.size());
            this.dispatchEvent(activity, 1);
        }
    }

    public final boolean isInForeground() {
        return this.inForeground;
    }

    /**
     * Services don't get lifecycle callbacks here, so each service must report its own start and
     * stop.
     */
    public final void onServiceStarted(final Service context) {
        this.serviceCount.incrementAndGet();
        this.dispatchEvent(context, 7);
    }

    public final void onServiceStopped(final Service context) {
        this.serviceCount.decrementAndGet();
        this.dispatchEvent(context, 8);
    }

    public final void removeLifecycleListener(final LifecycleEventListener listener) {
        if (BackgroundExecutor.isMainThread())
            lifecycleListeners.remove(listener);
        else
            MainThreadExecutor.getInstance().post(() -> removeLifecycleListener(listener));
    }

    public final void setDebugLogging(boolean enabled) {
        this.debugLogging = enabled;
    }

    public final void markInForeground() {
        this.inForeground = true;
    }

    @Override
    public final void onActivityCreated(final Activity activity, Bundle savedInstanceState) {

        // Added under the lock because finishAllActivities and getTopActivity read the list from
        // other threads.
        synchronized (this.activities) {
            this.activities.add(activity);
        }
        this.notifyActivityCountChanged(this.activities.size());
        dispatchEvent(activity, 1);
        if (debugLogging) {
            Log.d(TAG, "onActivityCreated:" + activity.getClass().getName() + " savedInstanceState " + (savedInstanceState == null ? "is null" : "is not null"));
        }
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        synchronized (this.activities) {
            // Removes that exact instance; an activity that was never added leaves the list as it
            // is.
            this.activities.remove(activity);
        }

        this.notifyActivityCountChanged(this.activities.size());
        dispatchEvent(activity, 6);
        if (this.debugLogging) {
            Log.d(TAG, "onActivityDestroyed:" + activity.getClass().getName());
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        if (this.debugLogging) {
            Log.d(TAG, "onActivityPaused:" + activity.getClass().getName());
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (this.debugLogging) {
            Log.d(TAG, "onActivityResumed:" + activity.getClass().getName());
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (this.debugLogging) {
            Log.d(TAG, "onActivitySaveInstanceState:" + activity.getClass().getName());
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Counts are taken from the atomic result, so each listener gets the value for its own
        // change.
        int count = this.startedCount.incrementAndGet();
        this.notifyStartCountChanged(count);
        this.dispatchEvent(activity, 2);
        if (debugLogging) {
            Log.d(TAG, "onActivityStarted:" + activity.getClass().getName());
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int count = startedCount.decrementAndGet();
        this.notifyStartCountChanged(count);
        this.dispatchEvent(activity, 5);
        if (this.debugLogging) {
            Log.d(TAG, "onActivityStopped:" + activity.getClass().getName());
        }
    }
}
