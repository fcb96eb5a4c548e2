/*
 * Bridges the SDK's rewarded-interstitial load callback to its RewardedInterstitialAdItem: a
 * loaded ad goes to onAdLoaded, and a failure goes through the item's shared AdListener, where
 * handleLoadResult marks the slot FAILED and tells its listeners.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

final class RewardedInterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {
    final RewardedInterstitialAdItem owner;

    RewardedInterstitialLoadCallback(RewardedInterstitialAdItem ad) {
        owner = ad;
    }

    @Override
    public final void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
        owner.onAdLoaded(rewardedInterstitialAd);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        owner.adListener.onAdFailedToLoad(loadAdError);
    }
}
