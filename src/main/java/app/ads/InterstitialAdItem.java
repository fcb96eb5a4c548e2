/*
 * Interstitial slot: requestAd loads through InterstitialLoadCallback, and onAdLoaded keeps the ad
 * and marks the slot READY. tryShowAd installs a full-screen callback, shows the ad on the given
 * activity and records the show. releaseAd detaches that callback before dropping the ad.
 */
package app.ads;

import app.config.DeviceIds;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdItem extends BaseAd {
    private InterstitialAd interstitialAd;

    protected InterstitialAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    @Override
    public final int getType() {
        return 2;
    }

    protected final void requestAd(String adUnitId) {
        InterstitialAd.load(getContext(), adUnitId, DeviceIds.buildAdRequest(), new InterstitialLoadCallback(this));
    }

    protected final boolean tryShowAd(Activity activity) {
        // Without a loaded ad or an activity the show fails, and the base leaves the slot READY.
        if(interstitialAd == null || activity == null) {
            return false;
        }

        interstitialAd.setFullScreenContentCallback(new MixLayoutListener(this));
        interstitialAd.show(activity);
        // Recorded as soon as show is called, before the SDK reports that the ad opened.
        DeviceIds.recordInterstitialShown();
        return true;
    }

    @Override
    protected final void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    /**
     * The SDK delivered the ad: it is kept for the show and the slot becomes READY.
     */
    final void onAdLoaded(InterstitialAd ad) {
        interstitialAd = ad;
        handleLoadResult(true);
    }
}
