/*
 * Rewarded-interstitial slot, built like the rewarded one: it loads through
 * RewardedInterstitialLoadCallback, shows with a full-screen callback and a
 * RewardedInterstitialRewardListener, and reports the reward code through getReward. The code
 * starts at 0 and is set to 2 when the SDK reports that the reward was earned. releaseAd detaches
 * the callback before dropping the ad.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.Logger;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public final class RewardedInterstitialAdItem extends RewardedBaseAd {
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Package-private so RewardedInterstitialRewardListener can set it; read through getReward.
     */
    int reward = 0;

    protected RewardedInterstitialAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    @Override
    public final int getType() {
        return 7;
    }

    protected final void requestAd(String adUnitId) {
        RewardedInterstitialAd.load(getContext(), adUnitId, DeviceIds.buildAdRequest(), new RewardedInterstitialLoadCallback(this));
        boolean inCompany = Logger.isInCompany;
    }

    protected final boolean tryShowAd(Activity activity) {
        // A missing ad or activity makes the show fail, and the slot stays READY for a retry.
        if (rewardedInterstitialAd == null || activity == null) {
            return false;
        }

        rewardedInterstitialAd.setFullScreenContentCallback(new ConvertClickListener(1, this));
        // The reward listener is passed along with the show call, so the reward code can only
        // change after this point.
        rewardedInterstitialAd.show(activity, new RewardedInterstitialRewardListener(this));
        return true;
    }

    @Override
    protected final void releaseAd() {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
    }

    @Override
    public final int getReward() {
        return reward;
    }

    /**
     * The SDK delivered the ad: it is kept for the show and the slot becomes READY.
     */
    final void onAdLoaded(RewardedInterstitialAd ad) {
        rewardedInterstitialAd = ad;
        handleLoadResult(true);
    }
}
