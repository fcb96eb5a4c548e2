/*
 * Bridges the SDK's interstitial load callback to its InterstitialAdItem: the loaded ad is passed
 * to onAdLoaded, and a failure goes through the item's shared AdListener, so handleLoadResult
 * marks the slot FAILED.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdItem owner;

    InterstitialLoadCallback(InterstitialAdItem owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        owner.onAdLoaded(interstitialAd);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        owner.adListener.onAdFailedToLoad(loadAdError);
    }
}
