package app.ads;

import android.app.Activity;

/**
 * Shows the app-open ad once the activity's root view has been laid out; an activity that is
 * already going away closes the ad instead.
 */
final class GuideHandler extends guide.GuideHandler {
    final AppOpenAdItem owner;
    final Activity activity;

    GuideHandler(AppOpenAdItem owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            app.config.DeviceIds.setAdShowing(false);
            owner.notifyClosed();
            return;
        }
        AppOpenAdItem.showAd(owner, activity);
    }
}
