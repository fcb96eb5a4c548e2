package app.ads;

import android.app.Application;

import com.google.android.gms.ads.AdSize;

/**
 * Banner placed inside scrolling content: an inline adaptive size instead of an anchored one.
 */
public final class InlineAdItem extends BannerAdItem {
    protected InlineAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    protected final AdSize createAdSize() {
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), getAdWidth());
    }
}
