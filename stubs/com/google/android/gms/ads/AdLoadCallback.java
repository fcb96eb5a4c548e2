// Stand-in for com.google.android.gms.ads.AdLoadCallback (Google Mobile Ads SDK).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Answers a load as the SDK would: a blank ad, or a no-fill error when loads are set to fail. */
    public static <T> void deliver(final AdLoadCallback<T> callback, final T ad) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.loadsFail()) {
                    callback.onAdFailedToLoad(MobileAds.noFill());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }
}
