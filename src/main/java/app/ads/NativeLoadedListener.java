/*
 * Hands each native ad the AdLoader delivers to its NativeAdItem's onAdLoaded, which stores it and
 * marks the slot READY.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

final class NativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    final NativeAdItem owner;

    NativeLoadedListener(NativeAdItem ad) {
        owner = ad;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        owner.onAdLoaded(nativeAd);
    }
}
