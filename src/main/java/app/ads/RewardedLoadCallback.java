/*
 * Bridges the SDK's rewarded load callback to its RewardedAdItem: the loaded ad is passed to
 * onAdLoaded, and a failure goes through the item's shared AdListener, so handleLoadResult marks
 * the slot FAILED.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

final class RewardedLoadCallback extends RewardedAdLoadCallback {
    final RewardedAdItem owner;

    RewardedLoadCallback(RewardedAdItem ad) {
        owner = ad;
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        owner.onAdLoaded(rewardedAd);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        owner.adListener.onAdFailedToLoad(loadAdError);
    }
}
