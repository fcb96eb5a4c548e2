/*
 * Rewarded slot: it loads through RewardedLoadCallback and shows with a full-screen callback plus
 * a RewardedRewardListener. getReward exposes the reward code, which starts at 0 and becomes 2
 * once the SDK reports that the user earned the reward. releaseAd detaches the full-screen
 * callback and drops the ad.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.Logger;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.rewarded.RewardedAd;

public final class RewardedAdItem extends RewardedBaseAd {
    private RewardedAd rewardedAd;
    /**
     * Package-private so RewardedRewardListener can set it; read through getReward.
     */
    int reward = 0;

    protected RewardedAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    @Override
    public final int getType() {
        return 5;
    }

    protected final void requestAd(String adUnitId) {
        RewardedAd.load(getContext(), adUnitId, DeviceIds.buildAdRequest(), new RewardedLoadCallback(this));
        boolean inCompany = Logger.isInCompany;
    }

    protected final boolean tryShowAd(Activity activity) {
        // Without a loaded ad or an activity the show fails, and the slot stays READY.
        if (rewardedAd == null || activity == null) {
            return false;
        }

        rewardedAd.setFullScreenContentCallback(new FolderFragment(this));
        // The reward listener is handed to the SDK together with the show call.
        rewardedAd.show(activity, new RewardedRewardListener(this));
        return true;
    }

    @Override
    protected final void releaseAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    public final int getReward() {
        return reward;
    }

    /**
     * The SDK delivered the ad: it is kept for the show and the slot becomes READY.
     */
    final void onAdLoaded(RewardedAd ad) {
        rewardedAd = ad;
        handleLoadResult(true);
    }
}
