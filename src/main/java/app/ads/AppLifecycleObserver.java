/*
 * Uses activity lifecycle callbacks to decide, on each activity start except the one right after a
 * creation, whether to show an app-open ad, start loading one, or obtain the app-wall manager. It
 * also refreshes the ad controller after a long absence. Create, start, pause and stop all stamp
 * lastActiveTime with the monotonic elapsedRealtime clock. onActivityStarted therefore measures
 * time away as the gap since the most recent of those stamps. Destroying an activity dismisses the
 * leave and rate dialogs tied to it.
 */
package app.ads;

import ad.exit.ThrottledExitController;
import app.config.DeviceIds;
import app.dialog3.LeaveDialog;
import app.dialog3.RateDialog;
import app.gift.AppWallManager;
import app.guard.OpenAdGuard;
import app.gift.GiftVersionStore;
import com.prisario.adv.AdManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

public final class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    /**
     * Milliseconds on the monotonic clock at the last create, start, pause or stop; the start
     * handler subtracts it from now to get the time spent away.
     */
    private long lastActiveTime;
    /**
     * Set on every create, so the start that follows a creation is not taken as a return from the
     * background.
     */
    private boolean firstStart;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lastActiveTime = SystemClock.elapsedRealtime();
        firstStart = true;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        final long elapsed = SystemClock.elapsedRealtime();
        if (firstStart) {
            firstStart = false;     // 跳过第一次，直接更新
        } else {
            // Usually measured from the pause or stop of the previous activity, so switching
            // between two activities gives a small gap.
            final long deltaTime = elapsed - this.lastActiveTime;
            // 由于广告导致的失去焦点不应该弹起App open
            final boolean ignoreOpen = DeviceIds.isAdShowing() || OpenAdGuard.isActive();
            if (!ignoreOpen) {
                // An interval of -1 lets the open ad be tried on every qualifying return whatever
                // the gap; openNow still gates the app-wall branch below.
                final boolean skipWhenFailed = DeviceIds.getAppOpenInterval() == -1L;
                // 回退到后台时间大于设定间隔时就开屏
                final boolean openNow = deltaTime >= Math.max(DeviceIds.getAppOpenInterval(), GiftVersionStore.getAppOpenMinInterval());
                boolean didShowOpen = false;
                if ((skipWhenFailed || openNow) && DeviceIds.getAppOpenFilter().accept(activity)) {
                    // 优先显示开屏
                    final boolean ready = AdManager.getInstance().isLoaded("ADMOB_APP_OPEN");
                    if (ready) {
                        // The count is reset before the show call.
                        ThrottledExitController.resetOpenCount();
                        AdManager.getInstance().showAppOpenAd(activity);
                        didShowOpen = true;
                    } else {
                        // No ad is ready: nothing is shown this time, and a load starts so a later
                        // return can show one.
                        AdManager.getInstance().load("ADMOB_APP_OPEN");
                    }
                }
                // The app-wall branch needs the real time threshold and is skipped whenever the
                // open ad was shown.
                if (!didShowOpen && openNow && DeviceIds.getAppWallFilter().accept(activity)) {
                    AppWallManager.getInstance();
                }
            }

            // Strictly more than 60 s away triggers a refresh, even when the open-ad checks were
            // skipped because an ad was on screen.
            if (deltaTime > 60000) {
                AdManager.getInstance().getAdController().refresh();
            }
        }
        // Updated on every start, the skipped first one included.
        lastActiveTime = elapsed;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        DeviceIds.onResume();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        LeaveDialog.dismissIfShownBy(activity);
        RateDialog.dismissFor(activity);
    }
}
