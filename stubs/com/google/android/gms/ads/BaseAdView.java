// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads SDK): a plain empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, whereas the SDK keeps the size and ad unit id and needs both before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                final AdListener listener = adListener;
                if (destroyed || listener == null) {
                    return;
                }
                if (MobileAds.loadsFail()) {
                    listener.onAdFailedToLoad(MobileAds.noFill());
                } else {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
