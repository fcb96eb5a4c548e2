/*
 * Holds the app wall's gifts in a GiftLoadResult cache, decides when GiftLoadHelper should load
 * from local storage or the network, and reports changes through a GiftChangeDispatcher. An
 * enabled flag gates loads and reads: setAppWallEnable turns it on with a local load, or off by
 * clearing the cache. Reads go through query with a GiftConsumer and see an empty list while
 * disabled. Load results arrive in onGiftLoadEnd, which merges any non-empty result and notifies
 * listeners.
 */
package app.wall.gift;

import android.support.v4.media.session.AppHelpers;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.alertfactory.AppWallManager;
import app.concurrent.BackgroundExecutor;
import app.giftstore.GiftDatabase;
import app.wall.loader.GiftChangeDispatcher;
import app.wall.loader.GiftLoadHelper;
import app.wall.query.GiftQuery;
import app.filter.GiftFilter;
import query.GiftConsumer;
import query.PosterPreloadQuery;
import model.GiftLoadResult;

public final class GiftDataSource {
    /**
     * Off by default, so update checks and refreshes do nothing and every read is empty until
     * setAppWallEnable(true).
     */
    private boolean enabled;
    final GiftChangeDispatcher listener;
    private final GiftLoadHelper loader;
    private final GiftLoadResult cache = new GiftLoadResult();

    public final void checkSubUpdate() {
        if (!enabled) {
            return;
        }
        // An empty cache always triggers a network load; otherwise the time since "lastTime"
        // decides.
        boolean requestUpdate = cache.isEmpty();
        if (!requestUpdate) {
            // With no stored lastTime the default 0 makes the elapsed time the full current epoch
            // time, which exceeds any realistic interval.
            long elapsed = System.currentTimeMillis() - AppWallManager.getCache().getLong(0L, "lastTime");
            // subInterval defaults to 36,000,000 ms, which is 10 hours; a lastTime 11 hours old
            // triggers a load, and one 9 hours old does not.
            if (elapsed > AppWallManager.getCache().getLong(36000000L, "subInterval")) {
                requestUpdate = true;
            } else {
                requestUpdate = false;
            }
        }
        if (AppHelpers.isDebug()) {
            Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            loader.loadFromNet();
        }
    }

    public final void checkUpdate() {
        if (!enabled) {
            return;
        }
        boolean requestUpdate = cache.isEmpty();
        if (!requestUpdate) {
            long elapsed = System.currentTimeMillis() - AppWallManager.getCache().getLong(0L, "lastTime");
            // Same decision as checkSubUpdate but keyed on interval, which defaults to 518,400,000
            // ms, which is 6 days.
            if (elapsed > AppWallManager.getCache().getLong(518400000L, "interval")) {
                requestUpdate = true;
            } else {
                requestUpdate = false;
            }
        }
        if (AppHelpers.isDebug()) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            loader.loadFromNet();
        }
    }

    public GiftDataSource(GiftChangeDispatcher listener) {
        this.listener = listener;
        this.loader = new GiftLoadHelper(this);
    }

    public final void checkGiftInstallState() {
        if (AppHelpers.isDebug()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        }
        // Skipped while a network load runs; otherwise the gifts are copied into a new list that
        // GiftStateUpdater checks on the background executor.
        if (!isNetTaskRunning()) {
            ArrayList arrayList = new ArrayList(cache.getGifts());
            BackgroundExecutor.getInstance().execute(new GiftStateUpdater(this, arrayList));
        }
    }

    /**
     * Returns whatever the consumer makes of the cached gifts, or of a new empty list while
     * disabled; find and getRandomGift both go through here.
     */
    public final Object query(GiftConsumer consumer) {
        List data;
        if (enabled) {
            data = cache.getGifts();
        } else {
            data = new ArrayList(0);
        }
        return consumer.accept(data);
    }

    /** The cached gifts; empty while the app wall is disabled. */
    public final List getGifts() {
        return enabled ? cache.getGifts() : new ArrayList(0);
    }

    public final Object find(GiftQuery query) {
        return query(query);
    }

    public final Object getRandomGift(GiftFilter filter) {
        return query(filter);
    }

    /**
     * Marks the cached entry of this gift as seen (or not), saves it and tells the listeners of
     * that gift.
     */
    public final void updateGift(GiftEntity gift, boolean seen) {
        // Each cached entry equal to the given gift gets the flag, and then the passed object does
        // too.
        for (Object item : cache.getGifts()) {
            GiftEntity cached = (GiftEntity) item;
            if (cached.equals(gift)) {
                cached.setSeen(seen);
            }
        }
        gift.setSeen(seen);
        // The database write runs on the background executor, and listeners are told right away
        // without waiting for it.
        BackgroundExecutor.getInstance().execute(() -> GiftDatabase.getInstance().update(gift, null));
        listener.notifyGiftChanged(gift);
    }

    public final GiftChangeDispatcher getListener() {
        return this.listener;
    }

    public final int getGiftCount() {
        return this.cache.getCount();
    }

    public final boolean isNetTaskRunning() {
        return this.loader.isNetLoading();
    }

    public final void onGiftInstallStateChanged(String packageName, boolean installed) {
        if (AppHelpers.isDebug()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // Listeners are notified only when updateInstallState reports a change.
        if (this.cache.updateInstallState(packageName, installed)) {
            this.listener.notifyDataChanged();
        }
    }

    public final void onGiftLoadBegin(int type) {
        if (AppHelpers.isDebug()) {
            Log.e("DataSource", "onGiftLoadBegin:" + type);
        }
        // Only type 1 loads send status start and end notifications.
        if (type == 1) {
            this.listener.notifyStatusStart();
        }
    }

    public final void onGiftLoadEnd(int type, GiftLoadResult giftResult) {
        String resultText;
        if (AppHelpers.isDebug()) {
            StringBuilder builder = new StringBuilder("onGiftLoadEnd from:");
            builder.append(type);
            builder.append(" giftResult:");
            if (giftResult == null) {
                resultText = "null";
            } else {
                resultText = giftResult.toString();
            }
            builder.append(resultText);
            Log.e("DataSource", builder.toString());
        }
        boolean isEnabled = this.enabled;
        GiftChangeDispatcher dispatcher = this.listener;
        // An empty type 0 result leads to checkUpdate, which may start a network load. A
        // result with gifts is merged into the cache and announced.
        if (isEnabled && giftResult != null) {
            if (giftResult.isEmpty()) {
                if (type == 0) {
                    checkUpdate();
                }
            } else {
                giftResult.reportFailure();
                this.cache.mergeFrom(giftResult);
                dispatcher.notifyDataChanged();
            }
        }
        // For type 1 the status end is sent even when disabled or when the result is null.
        if (type == 1) {
            dispatcher.notifyStatusEnd();
        }
    }

    public final void preloadNextGiftPoster(GiftEntity entity, boolean containsSelf) {
        if (AppHelpers.isDebug()) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + containsSelf);
        }
        // The query result is cast to a list of GiftEntity and each poster URL goes to
        // AppWallManager.preloadImage; while disabled the list is empty.
        for (GiftEntity item : (List<GiftEntity>) query(new PosterPreloadQuery(entity, containsSelf))) {
            AppWallManager.preloadImage(item.getPosterUrl());
        }
    }

    public final void setAppWallEnable(boolean enable) {
        // Passing the current value does nothing. Enabling sets the flag before loadFromLocal, so
        // onGiftLoadEnd, which drops results while disabled, accepts what the load returns.
        if (this.enabled != enable) {
            this.enabled = enable;
            if (!enable) {
                this.cache.clear();
                this.listener.notifyDataChanged();
                this.enabled = enable;
                return;
            }
            if (AppHelpers.isDebug()) {
                Log.e("DataSource", "setAppWallEnable loadFromLocal");
            }
            this.loader.loadFromLocal();
        }
        this.enabled = enable;
    }

    public final void refresh() {
        if (!enabled) {
            return;
        }
        this.loader.loadGameGifts();
    }
}
