/*
 * Sets its RewardedInterstitialAdItem's reward code to 2 when the SDK reports that the user earned
 * the reward; the item item reads it back through getReward.
 */
package app.ads;


import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

final class RewardedInterstitialRewardListener implements OnUserEarnedRewardListener {
    final RewardedInterstitialAdItem owner;

    RewardedInterstitialRewardListener(RewardedInterstitialAdItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        owner.reward = 2;
    }
}
