/*
 * Keeps a package added/removed broadcast receiver registered only while the summed activity and
 * service count is above zero. When that count rises from zero, it checks the gifts for an update,
 * registers the receiver and, after the first time, rechecks gift install states. When the count
 * drops to zero, it unregisters the receiver; events that leave the count unchanged do nothing.
 */
package app.wall.gift;

import app.gift.AppWallManager;
import app.util.ActivityEvent;
import app.util.CompatUtils;
import app.util.LifecycleEventListener;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;

public final class AppInstalledMonitor implements LifecycleEventListener {
    public static final AppInstalledMonitor instance = new AppInstalledMonitor();
    private AppInstalledReceiver receiver;
    private Context context;
    /**
     * Count from the previous event; it starts at 0, so the first event with any live component
     * counts as a change from zero.
     */
    private int lastCount;
    /**
     * Cleared on the first registration, so install states are rechecked only on later
     * registrations, after a stretch without a receiver in which package changes went unseen.
     */
    private boolean firstTime = true;

    private AppInstalledMonitor() {
    }

    // Listens for package changes only while activities or services are alive.
    @Override
    public final void onLifecycleEvent(ActivityEvent event) {
        int serviceCount = event.getServiceCount();
        int allCount = event.getActivityCount() + serviceCount;
        if (lastCount == allCount) {
            return;
        }
        // Example: counts 0, 1, 2, 0 register on the step to 1, only record 2 on the next step,
        // and unregister on the step back to 0.
        if (lastCount == 0 && allCount > 0) {
            if (AppHelpers.isDebug()) {
                Log.e("AppInstalledListener", "checkUpdate");
            }
            GiftDataSource gifts = AppWallManager.getInstance().getGifts();
            gifts.checkUpdate();
            if (this.receiver == null) {
                this.receiver = new AppInstalledReceiver();
            }
            if (this.context == null) {
                // The application context is kept, so the receiver is tied to the application
                // rather than to the component that sent this event.
                this.context = event.getContext().getApplicationContext();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addDataScheme("package");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            Context context = this.context;
            AppInstalledReceiver receiver = this.receiver;
            // From API 33 the registration goes through CompatUtils with a flags argument; older
            // versions use the plain registerReceiver.
            if (Build.VERSION.SDK_INT >= 33) {
                CompatUtils.registerReceiverCompat(context, receiver, intentFilter, 2);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
            if (firstTime) {
                firstTime = false;
            } else {
                gifts.checkGiftInstallState();
            }
            if (AppHelpers.isDebug()) {
                Log.e("AppInstalledListener", "registerReceiver");
            }
        } else if (lastCount > 0 && allCount == 0) {
            AppInstalledReceiver receiver2 = this.receiver;
            if (receiver2 != null) {
                Context context2 = this.context;
                if (context2 != null) {
                    context2.unregisterReceiver(receiver2);
                    if (AppHelpers.isDebug()) {
                        Log.e("AppInstalledListener", "unregisterReceiver");
                    }
                }
            }
        }
        lastCount = allCount;
    }
}
