// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): a blank native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String adUnitId;
    private boolean destroyed;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** A blank ad has no text of its own. */
    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
