/*
 * Shows interstitial ads and the gift dialog from the app wall through static helpers around the
 * ad manager singleton. initAds must run first. It sets up the app wall and the ad manager,
 * registers the two activity filters and preloads six ad keys. Each show method builds and
 * configures a controller and passes it with an ad key to showAd. A static pending flag links
 * requestInterstitial to showPendingInterstitial, which uses up the flag and may show a gift
 * instead of an ad.
 */
package app.ringtone.util;

import app.gift.AppWallConfig;
import app.gift.AppWallManager;
import app.privacy.ConsentManager;
import app.privacy.ConsentState;
import app.gift.GiftVersionStore;
import app.util.Logger;

import ad.exit.ExitAdHandler;
import ad.exit.NativeExitController;
import ad.exit.ThrottledExitController;
import ad.settings.AdSettings;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.AdConfig;
import com.prisario.base.activity.BActivity;

public final class AdManager {
    /**
     * Set by requestInterstitial and cleared by the main, exit and pending show methods but not by
     * the features one.
     */
    private static boolean interstitialPending;

    public static void showMainInterstitial(Activity activity, Runnable onFinish) {
        interstitialPending = false;
        com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
        ExitAdHandler controller = new ExitAdHandler(activity);
        controller.markClosed();
        controller.setOnFinish(onFinish);
        adManager.showAd("ADMOB_INTERSTITIAL_MAIN", controller);
    }

    public static void showExitInterstitial(Activity activity, Runnable onFinish) {
        interstitialPending = false;
        com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
        NativeExitController nativeAd = new NativeExitController(activity);
        nativeAd.clearAdShown();
        nativeAd.clearAdLoaded();
        nativeAd.clearAdClosed();
        nativeAd.setOnFinish(onFinish);
        adManager.showAd("ADMOB_INTERSTITIAL_EXIT", nativeAd);
        AdSettings.setExitAdShowing(false);
    }

    public static void showFeaturesInterstitial(Activity activity) {
        com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
        ThrottledExitController controller = new ThrottledExitController(activity);
        controller.enableThrottle();
        controller.enableCount();
        // Throttling, counting and the limit of 2 are set on the controller before showAd receives
        // it.
        controller.setLimit(2);
        adManager.showAd("ADMOB_INTERSTITIAL_FEATURES", controller);
    }

    public static void showPendingInterstitial(BActivity activity) {
        // The flag is cleared before any check, so a request that fails the checks below is
        // dropped and not retried.
        if (!interstitialPending) return;
        interstitialPending = false;

        // Returns early if the user is premium, ads are removed, the showing count is above zero,
        // the gift version is 1 or lower, gifts are disabled, or the app wall has no gift
        // available.
        if (AdSettings.isPremium()
                || AdSettings.isAdRemoved()
                || AdSettings.getShowingCount() > 0
                || GiftVersionStore.getGiftVersion() <= 1
                || !(!AdSettings.isGiftDisabled() && AppWallManager.getInstance().hasAvailableGift())) {
            boolean isLogging = Logger.isInCompany;
            return;
        }

        // Mode 1 shows the gift on every request that passes the checks. Any other mode waits for
        // the open count to reach the interval. For example, with an open count of 3 and an
        // interval of 3 the gift shows and the count is reset. With a count of 2 nothing happens.
        if (GiftVersionStore.getShowMode() == 1) {
            AppWallManager.getInstance().showGift(activity);
        } else {
            int openCount = ThrottledExitController.getOpenCount();
            int interval = GiftVersionStore.getIntervalCount(AppWallManager.getInstance().getConfig().getDialogFirstIntervalCount());
            boolean isLogging = Logger.isInCompany;
            if (openCount >= interval) {
                AppWallManager.getInstance().showGift(activity);
                ThrottledExitController.resetOpenCount();
            }
        }
    }

    public static void showAdFlow(Activity activity) {
        ConsentState state = new ConsentState();
        state.accept();
        state.setListener(new InterstitialAdCallback());
        ConsentManager.requestConsent(activity, state);
    }

    public static void initAds(Context context) {
        AppWallConfig config = new AppWallConfig(0);
        config.disableLog();
        AppWallManager.getInstance().init(context, config);

        com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
        AdConfig settings = new AdConfig();
        settings.useDefaults();
        // The matcher accepts only MainActivity instances and the filter accepts only BaseActivity
        // instances.
        settings.setMainActivityMatcher(new MainActivityFilter());
        settings.setActivityFilter(new BaseActivityFilter());
        adManager.init(context, settings);

        com.prisario.adv.AdManager.getInstance().loadAds("ADMOB_INTERSTITIAL_MAIN", "ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES",
                "ADMOB_VIDEO_REWARD", "ADMOB_APP_OPEN", "ADMOB_NATIVE");
    }

    /**
     * Only marks a request; nothing shows until showPendingInterstitial runs.
     */
    public static void requestInterstitial() {
        interstitialPending = true;
    }
}
