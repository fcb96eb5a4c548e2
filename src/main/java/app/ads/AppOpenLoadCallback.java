/*
 * Bridges the SDK's app-open load callback to its AppOpenAdItem: a loaded ad goes to the item's
 * onAdLoaded, and a failure goes through the item's shared AdListener, which marks the slot
 * FAILED.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final AppOpenAdItem owner;

    AppOpenLoadCallback(AppOpenAdItem owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(AppOpenAd ad) {
        owner.onAdLoaded(ad);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        owner.adListener.onAdFailedToLoad(loadAdError);
    }
}
