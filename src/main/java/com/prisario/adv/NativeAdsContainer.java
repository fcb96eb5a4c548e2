package com.prisario.adv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad laid out with the layout given by the caller. The layout is inflated at once,
 * so its views can be looked up before the ad arrives; showNativeAd binds the ad's texts into the
 * first TextViews tagged "headline", "body" and "cta" when the layout has them.
 */
public final class NativeAdsContainer extends FrameLayout {
    private final int layoutId;

    public NativeAdsContainer(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        inflateLayout();
    }

    private void inflateLayout() {
        if (getChildCount() == 0 && layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
    }

    public final void showNativeAd(NativeAd ad) {
        inflateLayout();
        bindText("headline", ad.getHeadline());
        bindText("body", ad.getBody());
        bindText("cta", ad.getCallToAction());
        setVisibility(View.VISIBLE);
    }

    private void bindText(String tag, String text) {
        View view = findViewWithTag(tag);
        if (view instanceof TextView && text != null) {
            ((TextView) view).setText(text);
        }
    }

    /** The ad was closed: its views are dropped and the container hides. */
    public final void onAdClosed() {
        removeAllViews();
        setVisibility(View.GONE);
    }
}
