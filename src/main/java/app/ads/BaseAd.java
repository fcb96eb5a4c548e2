/*
 * Base of every ad slot. A slot holds one ad unit id from a named group, a lifecycle state and a
 * list of AdCallback listeners; the static create picks the subclass from the group's configured
 * type. States are ordered integers from INITIAL (0) up to DESTROYED (7), and load, tryShow,
 * destroy and the notify methods compare against that order. Those guards only ever move a slot
 * forward. Subclasses supply requestAd, tryShowAd and releaseAd. Events from the SDK arrive
 * through handleLoadResult, notifyOpened and notifyClosed, which set the state and then call the
 * listeners.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.ActivityTracker;
import app.util.Logger;
import app.util.ToastUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import java.util.ArrayList;

public abstract class BaseAd {
    /**
     * One SDK listener for this slot; the load callbacks also forward their failures through it.
     */
    protected final AdListener adListener = new BaseAdListener(this);
    /**
     * Source of the sequential id given to each new slot.
     */
    private static int instanceCount;
    private int state;
    public static final int STATE_INITIAL = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_SHOWING = 4;
    public static final int STATE_OPENED = 5;
    public static final int STATE_CLOSED = 6;
    public static final int STATE_DESTROYED = 7;

    private final Context context;
    private final String groupName;
    private final String admobId;
    private final int admobIdIndex;
    private final int indexCount;
    /**
     * Order of id indexes within the group, built lazily with this slot's own index first;
     * setIndexes can replace it.
     */
    private int[] indexes;
    private final ArrayList listeners;
    private final int id;
    /**
     * Set on every load result, successful or not.
     */
    private long lastFailedTime;

    public static BaseAd create(Application app, int index, String groupName) {
    	// Null is returned for a negative index, an unknown group, an empty group, an index past
    	// the end, or a type that matches no case.
    	if (index < 0) {
            return null;
        }
        if (DeviceIds.isTestMode()) {
            ToastUtil.show(ActivityTracker.getInstance().getApplication2(), Toast.LENGTH_SHORT, groupName + "正在使用Google官方测试id");
        }

        AdmobIdGroup data = RequestBuilder.getIdGroup(groupName);
        if (data == null) {
            boolean inCompany = Logger.isInCompany;
            return null;
        }
        final ArrayList idList = data.getItems();
        final int count = android.support.v4.media.session.AppHelpers.sizeOf(idList);
        if (count == 0) {
            boolean inCompany = Logger.isInCompany;
            return null;
        }
        if (index >= count) {
            boolean inCompany = Logger.isInCompany;
            return null;
        }
        final String admobId = (String) idList.get(index);

        BaseAd ad = null;
        final int type = data.getType();
        // Types 4, 8 and 10 all become native slots that keep their type; every other case maps
        // one type to one class.
        switch (type) {
            case 1:
                ad = new BannerAdItem(index, count, app, groupName, admobId);
                break;
            case 2:
                ad = new InterstitialAdItem(index, count, app, groupName, admobId);
                break;
            case 3:
                ad = new InlineAdItem(index, count, app, groupName, admobId);
                break;
            case 4:
            case 8:
            case 10:
                ad = new NativeAdItem(app, groupName, type, admobId, index, count);
                break;
            case 5:
                ad = new RewardedAdItem(index, count, app, groupName, admobId);
                break;
            case 6:
                ad = new AppOpenAdItem(index, count, app, groupName, admobId);
                break;
            case 7:
                ad = new RewardedInterstitialAdItem(index, count, app, groupName, admobId);
                break;
        }
        return ad;
    }

    public final void destroy() {
        boolean inCompany = Logger.isInCompany;
        final int oldState = getState();
        // The guard makes destroy run once: listeners are cleared and the ad released only on the
        // first call.
        if (oldState < STATE_DESTROYED) {
            setState(STATE_DESTROYED);
            listeners.clear();
            releaseAd();
        }
    }

    public final void tryShow(Activity activity) {
        // Only a READY slot can show; if tryShowAd fails the slot stays READY, so a later call can
        // retry, for example once a container is set.
        if (getState() != STATE_READY) {
            return;
        }
        if (!tryShowAd(activity)) {
            return;
        }
        
        // Skips onAdReady if the subclass's show has already moved the slot past SHOWING.
        if (getState() < STATE_SHOWING) {
            setState(STATE_SHOWING);
            // This loop walks the live list, so callbacks must not add or remove listeners here;
            // notifyClosed walks a copy instead.
            for (Object listener : listeners) {
                final AdCallback callback = (AdCallback) listener;
                if (callback != null) {
                    callback.onAdReady();
                }
            }
        }

    }

    protected BaseAd(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        this.context = app;
        this.groupName = groupName;
        this.admobId = admobId;
        this.admobIdIndex = admobIdIndex;
        this.indexCount = count;
        listeners = new ArrayList();
        // Ids rise from 0 in creation order across all slots.
        id = instanceCount++;
    }

    public final void addListener(AdCallback listener) {
        // Duplicates are ignored; a null listener can be stored, which is why every loop skips
        // nulls.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listener != null) {
                // 新加入的监听按当前状态补发回调
                if (getState() == STATE_READY) {
                    listener.onLoadResult(true);
                } else if (getState() == STATE_FAILED) {
                    listener.onLoadResult(false);
                } else if (getState() == STATE_SHOWING) {
                    listener.onAdReady();
                } else if (getState() == STATE_OPENED) {
                    listener.onAdOpened();
                } else if (getState() == STATE_CLOSED) {
                    listener.onAdClosed();
                }
            }
        }
    }

    public final int getAdIndex() {
        return admobIdIndex;
    }

    public final Context getContext() {
        return context;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final long getLastFailedTime() {
        return lastFailedTime;
    }

    public final int[] getIndexes() {
        // Example: index 2 of 4 gives [2, 0, 1, 3], index 0 of 3 gives [0, 1, 2], and a count of 0
        // gives an empty array.
        if (indexes == null) {
            indexes = new int[indexCount];
            if (indexCount > 0) {
                // 首位为当前索引，其余依次排列并跳过当前索引
                int currIndex = 0;
                indexes[0] = admobIdIndex;
                for (int i = 1; i < indexCount; ++i) {
                    if (currIndex == admobIdIndex) {
                        currIndex += 1;
                    }
                    indexes[i] = currIndex;
                    currIndex += 1;
                }
            }
        }
        return indexes;
    }

    public int getState() {
        return state;
    }

    public abstract int getType();

    public final void load() {
        boolean inCompany = Logger.isInCompany;
        // Only an INITIAL slot sends a request, so further load calls are ignored.
        if (getState() == STATE_INITIAL) {
            setState(STATE_PENDING);
            requestAd(admobId);
        }
    }

    protected abstract void requestAd(String adUnitId);

    protected final void notifyClosed() {
        boolean inCompany = Logger.isInCompany;
        if (getState() < STATE_CLOSED) {
            setState(STATE_CLOSED);
            // A copy is walked so listeners may remove themselves from inside onAdClosed.
            for (Object listener : new ArrayList(listeners)) {
                final AdCallback callback = (AdCallback) listener;
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
            // Runs after listeners have heard the close; by default it destroys the slot, while
            // banner and native slots override it.
            onReset();
        }
    }

    protected void handleLoadResult(boolean success) {
        lastFailedTime = SystemClock.elapsedRealtime();
        final int currentState = getState();
        // Only the first result sets READY or FAILED; a later result leaves the state alone and
        // reaches listeners as a failure.
        if (currentState < STATE_READY) {
            setState(success ? STATE_READY : STATE_FAILED);
            boolean inCompany = Logger.isInCompany;
        } else {
            success = false;
        }
        for (Object listener : listeners) {
            final AdCallback callback = (AdCallback) listener;
            if (callback != null) {
                callback.onLoadResult(success);
            }
        }
    }

    protected final void notifyOpened() {

        if (getState() < STATE_OPENED) {
            // Recorded with the subclass's type code before the state changes, and only once per
            // slot.
            DeviceIds.recordAdOpened(getType());
            setState(STATE_OPENED);
            for (Object listener : listeners) {
                final AdCallback callback = (AdCallback) listener;
                if (callback != null) {
                    callback.onAdOpened();
                }
            }
        }
    }

    protected void onReset() {
        // Default after a close: the slot is single use and is destroyed.
        destroy();
    }

    protected abstract void releaseAd();

    public final void removeListener(AdCallback listener) {
        listeners.remove(listener);
    }

    public final void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    /**
     * Overridable; AppOpenAdItem uses it to restamp its request time on a move to PENDING.
     */
    public void setState(int state) {
        this.state = state;
    }


    @Override
    public String toString() {
        return "BaseAd{" +
                "mGroupName='" + groupName + '\'' +
                ", mAdmobId='" + admobId + '\'' +
                ", mAdmobIdIndex=" + admobIdIndex +
                ", mState=" + state +
                ", mId=" + id +
                '}';
    }

    protected abstract boolean tryShowAd(Activity activity);
}
