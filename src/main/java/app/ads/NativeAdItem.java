/*
 * Native slot for group types 4, 8 and 10. requestAd builds an AdLoader with unmuted video; the
 * loaded ad arrives through NativeLoadedListener, and other events go to the shared listener. A
 * container set with setContainer displays the ad on show. A failure, destroy or release frees
 * both the ad and the container. On close only the container is told, so the slot is not
 * destroyed.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.Logger;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.prisario.adv.NativeAdsContainer;

public final class NativeAdItem extends BaseAd {
    private NativeAd nativeAd;
    /**
     * Group type code passed in by create; 0 falls back to 4 in getType.
     */
    private final int type;
    private NativeAdsContainer container;

    public NativeAdItem(Application app, String groupName, int type, String adUnitId, int currIndex, int count) {
        super(currIndex, count, app, groupName, adUnitId);
        this.type = type;
    }

    protected final void requestAd(String adUnitId) {
        final VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        final NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        new AdLoader.Builder(getContext(), adUnitId)
                .forNativeAd(new NativeLoadedListener(this))
                .withNativeAdOptions(adOptions)
                .withAdListener(adListener)
                .build()
                .loadAd(DeviceIds.buildAdRequest());
        boolean inCompany = Logger.isInCompany;
    }

    @Override
    protected final boolean tryShowAd(Activity activity) {
        // The activity argument is not used; a container must be set before a show can succeed.
        if(container != null && nativeAd != null) {
            boolean inCompany = Logger.isInCompany;
            container.showNativeAd(nativeAd);
            return true;
        }
        return false;
    }

    @Override
    protected final void releaseAd() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // NativeAd.destroy frees the SDK's resources for this ad.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    protected final void onReset() {
        if(container != null) {
            container.onAdClosed();
        }
    }

    @Override
    protected final void handleLoadResult(boolean success) {
        super.handleLoadResult(success);
        // This flag is the caller's value, not the one the base turns to false for a late result,
        // so only a real failure releases here.
        if (!success) {
            releaseAd();
        }
    }

    @Override
    public final int getType() {
        return type != 0
                ? type
                : 4;
    }

    public final void setContainer(NativeAdsContainer container) {
        this.container = container;
    }

    /**
     * The SDK delivered the ad: it is kept for the show and the slot becomes READY.
     */
    final void onAdLoaded(NativeAd ad) {
        nativeAd = ad;
        handleLoadResult(true);
    }
}
