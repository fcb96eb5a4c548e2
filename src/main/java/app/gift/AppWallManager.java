/*
 * Lazily created, process-wide entry point for the gift wall. It owns one AppWallConfig, a
 * GiftChangeDispatcher that passes data and status events to observers, and a GiftDataSource built
 * on that dispatcher. init copies the caller's config into the owned one and pushes the log and
 * app wall switches to their consumers. Gift lookups go through GiftDataSource.query. Opening a
 * gift raises its click count, saves it on the background executor, launches its package and then
 * notifies data observers.
 */
package app.gift;

import app.concurrent.BackgroundExecutor;
import app.giftdialog.GiftDialogLauncher;
import app.util.ActivityTracker;
import app.util.ToastUtil;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.widget.Toast;

import app.wall.gift.AppInstalledMonitor;
import app.wall.gift.AppWallDataListener;
import app.wall.gift.GiftDataCallback;
import app.wall.gift.GiftDataSource;
import app.wall.loader.GiftChangeDispatcher;
import app.wall.query.GiftQuery;
import app.wallconfig.ConfigRegistry;

import com.prisario.appwall.GiftEntity;
import com.prisario.base.activity.BActivity;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public final class AppWallManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppWallManager instance;
    private final AppWallConfig config;
    private final GiftChangeDispatcher records;
    private boolean initialized;
    private final GiftDataSource gifts;

    private AppWallManager() {
        this.config = new AppWallConfig(0);
        new ArrayList<>();
        this.records = new GiftChangeDispatcher();
        this.gifts = new GiftDataSource(records);
    }

    /**
     * Only the first call applies initialConfig; later calls just log in debug mode. The config is
     * copied into the owned instance, so later changes to initialConfig have no effect here.
     */
    public final void init(Context context, AppWallConfig initialConfig) {
        if (!this.initialized) {
            this.initialized = true;
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                ActivityTracker.getInstance().init((Application) appContext, null);
            }
            AppWallConfig targetConfig = this.config;
            targetConfig.updateFrom(initialConfig);
            AppHelpers.setDebug(targetConfig.isLogEnabled());
            this.gifts.setAppWallEnable(targetConfig.isAppWallEnabled());
            // Removing before adding keeps the monitor registered once, even if it was already
            // listening.
            ActivityTracker.getInstance().removeLifecycleListener(AppInstalledMonitor.instance);
            ActivityTracker.getInstance().addLifecycleListener(AppInstalledMonitor.instance);
            ConfigRegistry.getInstance().apply(targetConfig);
        }
        if (AppHelpers.isDebug()) {
            Log.e("AppWallManager", "init");
        }
    }

    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public final void addGiftObserver(AppWallDataListener observer) {
        this.records.addDataListener(observer);
    }

    public final void addDataObserver(GiftDataCallback observer) {
        this.records.addStatusListener(observer);
    }

    public final boolean hasAvailableGift() {
        if (!this.config.isAppWallEnabled()) {
            return false;
        }
        // Uses GiftQuery(false) here and GiftQuery(true) in showGift; any non-null result counts
        // as available.
        GiftEntity gift = (GiftEntity) this.gifts.query(new GiftQuery(false));
        return gift != null;
    }

    /**
     * The click count is raised before GiftTask is queued, so the background update sees the new
     * count. If the package cannot be opened, a short toast is shown. With no tracked Application,
     * nothing is opened, but observers are still notified.
     */
    public final void openGift(GiftEntity gift) {
        gift.setClickCount(gift.getClickCount() + 1);
        BackgroundExecutor.getInstance().execute(new GiftTask(gift));
        this.gifts.preloadNextGiftPoster(gift, false);
        Application app = ActivityTracker.getInstance().getApplication();
        if (app != null && !ToastUtil.openApp(app, gift.getPackageName())) {
            Toast.makeText(app, R.string.gift_open_failed, Toast.LENGTH_SHORT).show();
        }
        this.records.notifyDataChanged();
    }

    public final GiftDataSource getGifts() {
        return this.gifts;
    }

    public final GiftEntity getCurrentGift() {
        return null;
    }

    public final int getGiftCount() {
        return this.gifts.getGiftCount();
    }

    public final AppWallConfig getConfig() {
        return this.config;
    }

    public final boolean hasGifts() {
        return this.gifts.isNetTaskRunning();
    }

    public final void removeGiftObserver(AppWallDataListener observer) {
        this.records.removeDataListener(observer);
    }

    public final void removeDataObserver(GiftDataCallback observer) {
        this.records.removeStatusListener(observer);
    }

    /**
     * Does nothing when the query finds no gift; otherwise the next poster is preloaded before the
     * dialog opens.
     */
    public final void showGift(BActivity activity) {
        GiftEntity gift = (GiftEntity) this.gifts.query(new GiftQuery(true));
        if (gift != null) {
            this.gifts.preloadNextGiftPoster(gift, true);
            GiftDialogLauncher.show(activity, gift);
        }
    }

}
