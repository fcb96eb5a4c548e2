/*
 * Keeps three listener lists (data, single-gift and load-status) and fans events out to them. Each
 * notify method calls its listeners directly when already on the main thread; otherwise it posts a
 * task to MainThreadExecutor instead of iterating on the calling thread. Listeners are registered
 * with the add methods and dropped with the remove methods, and the lists are plain ArrayLists
 * with no locking.
 */
package app.wall.loader;

import app.util.MainThreadExecutor;
import app.wall.gift.AppWallDataListener;
import app.wall.gift.GiftDataCallback;
import com.prisario.appwall.GiftEntity;
import app.concurrent.BackgroundExecutor;
import java.util.ArrayList;
import java.util.Iterator;
import observer.GiftChangeListener;

public final class GiftChangeDispatcher {
    /**
     * These are raw lists holding AppWallDataListener, GiftDataCallback and GiftChangeListener
     * instances in turn; the casts in the notify loops rely on each list holding only its own
     * type.
     */
    private final ArrayList dataListeners = new ArrayList();
    private final ArrayList statusListeners = new ArrayList();
    private final ArrayList giftListeners = new ArrayList();

    public final void addDataListener(AppWallDataListener listener) {
        // The contains check makes registration idempotent: adding an equal listener twice leaves
        // one entry, so it is notified once per event.
        if (!this.dataListeners.contains(listener)) {
            this.dataListeners.add(listener);
        }
    }

    public final void addGiftListener(GiftChangeListener listener) {
        if (!this.giftListeners.contains(listener)) {
            this.giftListeners.add(listener);
        }
    }

    public final void addStatusListener(GiftDataCallback listener) {
        if (!this.statusListeners.contains(listener)) {
            this.statusListeners.add(listener);
        }
    }

    public final void notifyDataChanged() {
        if (BackgroundExecutor.isMainThread()) {
            // Callbacks must not add or remove listeners on this list while the loop runs, because
            // the ArrayList iterator can then throw ConcurrentModificationException partway
            // through.
            Iterator it = this.dataListeners.iterator();
            while (it.hasNext()) {
                AppWallDataListener toNotify = (AppWallDataListener) it.next();
                // A null entry can be stored, since add accepts it once; it is skipped here rather
                // than failing the whole notification.
                if (toNotify != null) {
                    toNotify.onDataChanged();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new NotifyDataTask(this));
    }

    /**
     * On this direct path giftEntity is not passed to onGiftChanged; it is only handed to the
     * NotifyGiftTask posted from other threads.
     */
    public final void notifyGiftChanged(GiftEntity giftEntity) {
        if (BackgroundExecutor.isMainThread()) {
            Iterator it = this.giftListeners.iterator();
            while (it.hasNext()) {
                GiftChangeListener toNotify = (GiftChangeListener) it.next();
                if (toNotify != null) {
                    toNotify.onGiftChanged();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new NotifyGiftTask(this, giftEntity));
    }

    /**
     * Start and end share statusListeners: start calls onGiftsChanged and end calls
     * onGiftLoadFinished on the same callbacks.
     */
    public final void notifyStatusStart() {
        if (BackgroundExecutor.isMainThread()) {
            Iterator it = this.statusListeners.iterator();
            while (it.hasNext()) {
                GiftDataCallback toNotify = (GiftDataCallback) it.next();
                if (toNotify != null) {
                    toNotify.onGiftsChanged();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new NotifyStatusStartTask(this));
    }

    public final void notifyStatusEnd() {
        if (BackgroundExecutor.isMainThread()) {
            Iterator it = this.statusListeners.iterator();
            while (it.hasNext()) {
                GiftDataCallback toNotify = (GiftDataCallback) it.next();
                if (toNotify != null) {
                    toNotify.onGiftLoadFinished();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new NotifyStatusEndTask(this));
    }

    /**
     * Removing a listener that was never added changes nothing, since ArrayList.remove then finds
     * no match.
     */
    public final void removeDataListener(AppWallDataListener listener) {
        this.dataListeners.remove(listener);
    }

    public final void removeGiftListener(GiftChangeListener listener) {
        this.giftListeners.remove(listener);
    }

    public final void removeStatusListener(GiftDataCallback listener) {
        this.statusListeners.remove(listener);
    }
}
