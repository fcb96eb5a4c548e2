// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): a blank native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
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

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
