/*
 * Tracks whether a local or a network gift load is running, and starts a loader thread only while
 * the matching flag is clear. markLoading sets the volatile flag and posts SetLoadingTask before
 * the thread starts. The thread later calls deliverResult, which clears the flag and posts
 * DeliverResultTask to MainThreadExecutor.
 */
package app.wall.loader;

import app.util.MainThreadExecutor;
import app.wall.gift.GiftDataSource;
import model.GiftLoadResult;

import android.support.v4.media.session.AppHelpers;
import android.util.Log;

public final class GiftLoadHelper {
    private volatile boolean netLoading;
    private volatile boolean localLoading;
    GiftDataSource listener;

    // which: 1 = network load, otherwise local load
    static void deliverResult(GiftLoadHelper helper, int which, GiftLoadResult r)  {
        // Any value of which other than 1 counts as local, e.g. 0 clears localLoading. The flag is
        // cleared before the post, so a load requested while the delivery is still queued can
        // already start.
        if (which == 1) {
            helper.netLoading = false;
        } else {
            helper.localLoading = false;
        }
        MainThreadExecutor.getInstance().post(new DeliverResultTask(helper, which, r));
    }

    public GiftLoadHelper(GiftDataSource listener) {
        this.listener = listener;
    }

    private void markLoading(int which) {
        if (which == 1) {
            this.netLoading = true;
        } else {
            this.localLoading = true;
        }
        MainThreadExecutor.getInstance().post(new SetLoadingTask(this, which));
    }

    public final boolean isNetLoading() {
        return this.netLoading;
    }

    public final void loadFromLocal() {
        if (AppHelpers.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromLocal:");
        }
        if (!this.localLoading) {
            markLoading(0);
            new LocalGiftLoader(this).start();
        }
    }

    public final void loadFromNet() {
        if (AppHelpers.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (!this.netLoading) {
            markLoading(1);
            new NetGiftLoader(this).start();
        }
    }

    public final void loadGameGifts() {
        if (AppHelpers.isDebug()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        // This shares netLoading with loadFromNet, so a game load is skipped while an app-wall
        // network load runs, and the other way round.
        if (!this.netLoading) {
            markLoading(1);
            new GameGiftLoader(this).start();
        }
    }
}
