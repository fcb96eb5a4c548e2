package com.prisario.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.c_2;

import ad.settings.AdSettings;
import app.ads.AdCallback;
import app.ads.AppLifecycleObserver;
import app.ads.BannerAdItem;
import app.ads.BaseAd;
import app.ads.InterstitialAdItem;
import app.ads.NativeAdItem;
import app.ads.RewardAdRequest;
import app.ads.RewardedBaseAd;
import app.util.ActivityTracker;

import com.google.android.gms.ads.MobileAds;
import com.prisario.adv.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ad slot per placement name. A slot that fails moves on to the placement's next ad unit
 * id; when all failed, the placement rests for the config's retry delay. A slot that was shown or
 * closed is replaced by a fresh load.
 */
public final class AdManager {
    private static final String REWARD_GROUP = "ADMOB_VIDEO_REWARD";
    private static final String APP_OPEN_GROUP = "ADMOB_APP_OPEN";
    private static volatile AdManager instance;

    private final Map<String, BaseAd> slots = new HashMap<>();
    private final Map<String, Integer> attempts = new HashMap<>();
    private final AdController controller = new AdController(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private AdConfig config;

    private AdManager() {
        config = new AdConfig();
        config.useDefaults();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call takes effect.
     */
    public final void init(Context context, AdConfig adConfig) {
        if (application != null) {
            return;
        }
        application = (Application) context.getApplicationContext();
        if (adConfig != null) {
            config = adConfig;
        }
        MobileAds.initialize(application);
        application.registerActivityLifecycleCallbacks(new AppLifecycleObserver());
    }

    public final AdConfig getConfig() {
        return config;
    }

    public final AdController getAdController() {
        return controller;
    }

    private boolean adsAllowed() {
        return application != null && !AdSettings.isPremium() && !AdSettings.isAdRemoved();
    }

    public final void loadAds(String... groups) {
        for (String group : groups) {
            load(group);
        }
    }

    public final void loadAd(String group) {
        load(group);
    }

    /**
     * Starts a load unless the placement already has a slot that is loading, ready or on screen.
     */
    public final synchronized void load(String group) {
        if (!adsAllowed() || group == null) {
            return;
        }
        BaseAd current = slots.get(group);
        if (current != null) {
            int state = current.getState();
            if (state == BaseAd.STATE_PENDING || state == BaseAd.STATE_READY
                    || state == BaseAd.STATE_SHOWING || state == BaseAd.STATE_OPENED) {
                return;
            }
            if (state == BaseAd.STATE_FAILED && !hasAlternative(current, attempts(group))
                    && SystemClock.elapsedRealtime() - current.getLastFailedTime() < config.getLoadRetryDelay()) {
                return;
            }
        }
        startSlot(group, current);
    }

    private static boolean hasAlternative(BaseAd ad, int attempt) {
        return attempt + 1 < ad.getIndexes().length;
    }

    private int attempts(String group) {
        Integer n = attempts.get(group);
        return n == null ? 0 : n;
    }

    private void startSlot(String group, BaseAd previous) {
        int attempt = 0;
        int index = 0;
        if (previous != null) {
            if (previous.getState() == BaseAd.STATE_FAILED) {
                attempt = attempts(group) + 1;
                int[] order = previous.getIndexes();
                if (attempt >= order.length) {
                    attempt = 0;
                }
                index = order.length == 0 ? 0 : order[attempt];
            } else {
                index = previous.getAdIndex();
            }
            previous.destroy();
        }
        BaseAd ad = BaseAd.create(application, index, group);
        if (ad == null) {
            slots.remove(group);
            return;
        }
        if (previous != null && previous.getIndexes().length == ad.getIndexes().length) {
            ad.setIndexes(previous.getIndexes());
        }
        attempts.put(group, attempt);
        slots.put(group, ad);
        ad.addListener(new SlotCallback(this, group, ad));
        ad.load();
    }

    /**
     * Called when a slot's load ended: a failure tries the next ad unit id if there is one. The
     * switch is posted, since the failed slot is still notifying its listeners.
     */
    final void onSlotLoaded(final String group, final BaseAd ad, boolean success) {
        if (success) {
            return;
        }
        handler.post(() -> {
            synchronized (AdManager.this) {
                if (slots.get(group) == ad && hasAlternative(ad, attempts(group))) {
                    startSlot(group, ad);
                }
            }
        });
    }

    /** Called when a slot's ad was closed: the placement is loaded again for the next show. */
    final synchronized void onSlotClosed(String group, BaseAd ad) {
        if (slots.get(group) == ad) {
            slots.remove(group);
            attempts.remove(group);
            handler.post(ad::destroy);
            load(group);
        }
    }

    /** Reloads every placement whose slot failed, expired or was used. */
    final synchronized void reloadStale() {
        for (String group : new ArrayList<>(slots.keySet())) {
            BaseAd ad = slots.get(group);
            int state = ad.getState();
            if (state == BaseAd.STATE_FAILED || state >= BaseAd.STATE_CLOSED) {
                slots.remove(group);
                attempts.remove(group);
                ad.destroy();
                load(group);
            }
        }
    }

    private synchronized BaseAd readySlot(String group) {
        BaseAd ad = slots.get(group);
        return ad != null && ad.getState() == BaseAd.STATE_READY ? ad : null;
    }

    public final boolean isLoaded(String group) {
        return readySlot(group) != null;
    }

    public final boolean isReady(String group) {
        return isLoaded(group);
    }

    public final boolean isAdLoaded(String group) {
        return isLoaded(group);
    }

    public final boolean isAdReady(String group) {
        return isLoaded(group);
    }

    /** Ready and allowed to be shown now. */
    public final boolean isAdAvailable(String group) {
        return adsAllowed() && isLoaded(group);
    }

    /**
     * The placement's current ad is given up (the caller could not use it) and a new one is loaded.
     */
    public final void markConsumed(String group) {
        BaseAd ad;
        synchronized (this) {
            ad = slots.remove(group);
            attempts.remove(group);
        }
        if (ad != null) {
            ad.destroy();
        }
        load(group);
    }

    private boolean canShowOn(Activity activity) {
        return activity == null || config.acceptsActivity(activity);
    }

    /**
     * Hands the placement's ready interstitial to the controller; a throttled controller gets it
     * only when its f() allows a show. Otherwise the controller gets null and runs its no-ad branch.
     */
    public final void showAd(String group, c_2 exitController) {
        final boolean allowed = exitController.f() && adsAllowed();
        BaseAd ad = readySlot(group);
        InterstitialAdItem item = null;
        if ((allowed || !exitController.isThrottleEnabled() && adsAllowed()) && ad instanceof InterstitialAdItem
                && canShowOn(ActivityTracker.getInstance().getTopActivity())) {
            item = (InterstitialAdItem) ad;
        }
        if (ad == null) {
            load(group);
        }
        exitController.l(item, allowed);
    }

    public final void showAd(RewardAdRequest request) {
        showRewardAd(request);
    }

    /**
     * Shows the rewarded ad; the request hears of the show and then gets the reward code (2 earned,
     * 0 not). Without a ready ad it gets 0 at once and a load is started.
     */
    public final void showRewardAd(RewardAdRequest request) {
        BaseAd ad = readySlot(REWARD_GROUP);
        if (!(ad instanceof RewardedBaseAd) || request.getActivity() == null) {
            load(REWARD_GROUP);
            request.notifyResult(0);
            return;
        }
        final RewardedBaseAd rewarded = (RewardedBaseAd) ad;
        rewarded.tryShow(request.getActivity());
        if (rewarded.getState() == BaseAd.STATE_READY) {
            // tryShow refused (no ad object): report no reward.
            request.notifyResult(0);
            return;
        }
        // Added once showing: the listener is told at once that the ad is on its way (onAdReady).
        rewarded.addListener(new RewardCallback(rewarded, request));
    }

    public final void showAppOpenAd(Activity activity) {
        BaseAd ad = readySlot(APP_OPEN_GROUP);
        if (ad == null || !canShowOn(activity)) {
            load(APP_OPEN_GROUP);
            return;
        }
        ad.tryShow(activity);
    }

    /**
     * Puts the placement's banner in the container, now if it is ready or once it loads. A banner
     * already on another screen is given up and a fresh one is loaded for this container.
     */
    public final synchronized void attachBanner(ViewGroup container, String group) {
        BaseAd ad = slots.get(group);
        if (ad != null && ad.getState() == BaseAd.STATE_SHOWING) {
            markConsumed(group);
        } else if (ad == null) {
            load(group);
        }
        ad = slots.get(group);
        if (ad instanceof BannerAdItem) {
            ((BannerAdItem) ad).setContainer(container);
            ad.tryShow(null);
        }
    }

    /**
     * A container holding the placement's ready native ad, inflated from layoutId; null when no
     * native ad is ready (a load is started then).
     */
    public final NativeAdsContainer createNativeAdsContainer(int layoutId, String group) {
        BaseAd ad = readySlot(group);
        if (!(ad instanceof NativeAdItem)) {
            load(group);
            return null;
        }
        Activity top = ActivityTracker.getInstance().getTopActivity();
        Context context = top != null ? top : application;
        NativeAdsContainer container = new NativeAdsContainer(context, layoutId);
        ((NativeAdItem) ad).setContainer(container);
        ad.tryShow(top);
        return container;
    }

    private static final class SlotCallback implements AdCallback {
        private final AdManager manager;
        private final String group;
        private final BaseAd ad;

        SlotCallback(AdManager manager, String group, BaseAd ad) {
            this.manager = manager;
            this.group = group;
            this.ad = ad;
        }

        @Override
        public void onLoadResult(boolean success) {
            manager.onSlotLoaded(group, ad, success);
        }

        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            manager.onSlotClosed(group, ad);
        }
    }

    private static final class RewardCallback implements AdCallback {
        private final RewardedBaseAd ad;
        private final RewardAdRequest request;

        RewardCallback(RewardedBaseAd ad, RewardAdRequest request) {
            this.ad = ad;
            this.request = request;
        }

        @Override
        public void onLoadResult(boolean success) {
        }

        @Override
        public void onAdReady() {
            request.notifyShown();
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            request.notifyResult(ad.getReward());
        }
    }
}
