/*
 * Banner slot: it builds an anchored adaptive AdView sized to the screen width taken at
 * construction, and places it in a container the caller supplies. A successful load shows the
 * banner at once if a container is already set; otherwise tryShow must be called after
 * setContainer. A failed load, like destroy, releases both the view and the container.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.ActivityTracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.AdManager;
import com.prisario.adv.BannerAdsContainer;

public class BannerAdItem extends BaseAd {
    private AdView adView;
    /**
     * Width in dp read once from the top activity's configuration, or from the application's when
     * no activity is tracked; later rotations do not change it.
     */
    private final int adWidth;
    protected ViewGroup container;

    protected BannerAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
        // 优先使用当前Activity的配置
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        Context context = activity != null ? activity : app;
        Configuration configuration = context.getResources().getConfiguration();
        adWidth = configuration.screenWidthDp;
    }

    @Override
    public int getType() {
        return 1;
    }

    protected final void requestAd(String adUnitId) {
        // A new AdView is made for each request; the shared listener receives its load, open and
        // close events.
        adView = new AdView(getContext());
        adView.setAdSize(createAdSize());
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.loadAd(DeviceIds.buildAdRequest());
    }

    protected AdSize createAdSize() {
        AdManager.getInstance().getConfig();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    protected final boolean tryShowAd(Activity activity) {
        // The parent check keeps an already attached view from being added again, which Android
        // rejects with an exception.
        if (container != null && adView != null && adView.getParent() == null) {
            container.removeAllViews();
            container.addView(adView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return true;
        }
        return false;
    }

    @Override
    protected void onReset() {
        // Replaces the base reset, so a closed banner notifies its container instead of destroying
        // the slot.
        if (container instanceof BannerAdsContainer) {
            ((BannerAdsContainer) container).onAdClosed();
        }
    }

    @Override
    protected final void handleLoadResult(boolean success) {
        super.handleLoadResult(success);

        if (success) {
            if (container != null) {
                // Null is enough because the banner's tryShowAd ignores the activity.
                tryShow(null);
            }
        } else {
            // On failure the view and the container are both freed, and the slot stays FAILED.
            releaseAd();
        }
    }

    @Override
    protected final void releaseAd() {
        if(container != null) {
            container.removeAllViews();
            container = null;
        }

        if (adView != null) {
            // The listener is cleared before destroy so no late event reaches this slot.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    public final void setContainer(ViewGroup container) {
        this.container = container;
    }

    public final int getAdWidth() {
        return adWidth;
    }

    @Override
    public final String toString() {
        return super.toString() + " mAdWidth: " + adWidth;
    }
}
