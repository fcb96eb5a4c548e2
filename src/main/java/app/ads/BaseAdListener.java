/*
 * Adapts the SDK's AdListener events to a BaseAd: load success and failure go to handleLoadResult,
 * and open and close go to notifyOpened and notifyClosed, so the slot's state guards decide what
 * its listeners hear.
 */
package app.ads;


import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class BaseAdListener extends AdListener {
    final BaseAd ad;

    BaseAdListener(BaseAd ad) {
        this.ad = ad;
    }

    @Override
    public final void onAdLoaded() {
        ad.handleLoadResult(true);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        ad.handleLoadResult(false);
    }

    @Override
    public final void onAdOpened() {
        ad.notifyOpened();
    }

    @Override
    public final void onAdClosed() {
        ad.notifyClosed();
    }
}
