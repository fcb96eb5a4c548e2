// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The SDK's rule: 15% of the screen height in the current orientation, kept within 50..90 dp (32..50 in landscape). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        final Configuration configuration = context.getResources().getConfiguration();
        final boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int height = Math.round(configuration.screenHeightDp * 0.15f);
        final int min = landscape ? 32 : 50;
        final int max = landscape ? 50 : 90;
        height = Math.max(min, Math.min(max, height));
        return new AdSize(width, height);
    }

    /** Inline banners: the full width, and up to the current screen height in the orientation, at least 50 dp. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        final Configuration configuration = context.getResources().getConfiguration();
        return new AdSize(width, Math.max(50, configuration.screenHeightDp));
    }
}
