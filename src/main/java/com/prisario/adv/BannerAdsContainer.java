package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout slot of a banner; BannerAdItem puts the banner view in it and tells it when the ad closed.
 */
public class BannerAdsContainer extends LinearLayout {
    public BannerAdsContainer(Context context) {
        super(context);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A slot on screen takes the banner placement's ad. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            AdManager.getInstance().attachBanner(this, "ADMOB_BANNER");
        }
    }

    public void onAdClosed() {
        removeAllViews();
        setVisibility(View.GONE);
    }
}
