/*
 * Wraps one Google Mobile Ads app-open ad in the BaseAd state machine. requestAd starts the SDK
 * load, and AppOpenLoadCallback returns the result through onAdLoaded or through the shared
 * listener. tryShowAd defers the real show until the activity's decor view has been laid out.
 * getState ages the slot: a request pending over five minutes, or an ad held over four hours,
 * reads as FAILED without any change to the stored state.
 */
package app.ads;

import app.config.DeviceIds;
import app.util.ViewStateUtils;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.ads.appopen.AppOpenAd;

public final class AppOpenAdItem extends BaseAd {
    private AppOpenAd appOpenAd;
    /**
     * Time of the latest request or move into PENDING; the five-minute pending limit counts from
     * here.
     */
    private long requestTime;
    /**
     * Time the ad arrived; the four-hour freshness limit counts from here.
     */
    private long loadedTime;
    private final AppOpenLoadCallback loadCallback = new AppOpenLoadCallback(this);

    protected AppOpenAdItem(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final int getState() {
        final int currState = super.getState();
        switch (currState) {
            case STATE_PENDING:
                // 加载超过5分钟了，就不再去显示
                if (SystemClock.elapsedRealtime() - requestTime > 1000 * 60 * 5) {
                    return STATE_FAILED;
                }
                break;
            case STATE_READY:
                // app open广告已经缓存4个小时就不再去显示
                if (SystemClock.elapsedRealtime() - this.loadedTime > 1000 * 3600 * 4) {
                    return STATE_FAILED;
                }
                break;
        }
        return currState;
    }

    protected final void requestAd(String adUnitId) {
        requestTime = SystemClock.elapsedRealtime();
        AppOpenAd.load(getContext(), adUnitId, DeviceIds.buildAdRequest(), loadCallback);
    }

    @Override
    protected final void releaseAd() {
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    @Override
    public final void setState(int state) {
        switch (state) {
            case STATE_PENDING:
                // Restamping here makes the timeout count from any move into PENDING, not only
                // from requestAd.
                requestTime = SystemClock.elapsedRealtime();
                break;
        }
        super.setState(state);
    }

    @Override
    protected final boolean tryShowAd(Activity activity) {
        if (appOpenAd == null || activity == null) {
            return false;
        }
        // Marked as showing at once, so the lifecycle observer will not treat focus lost to this
        // ad as a return from the background.
        DeviceIds.setAdShowing(true);
        appOpenAd.setFullScreenContentCallback(new ConvertClickListener(this));
        // 等根View完成布局后再展示广告
        View root = activity.getWindow().getDecorView();
        if (root != null) {
            DeviceIds.setAdShowing(true);
            // The show is only scheduled at this point; true is returned before the ad is on
            // screen.
            ViewStateUtils.runOnGlobalLayout(root, new GuideHandler(this, activity));
        }
        return true;
    }

    public static void showAd(AppOpenAdItem obj, Activity activity) {
        // Performs the SDK show of the held ad on the given activity.
        obj.appOpenAd.show(activity);
    }

    /**
     * The SDK delivered the ad: it is kept for the show and the slot becomes READY.
     */
    final void onAdLoaded(AppOpenAd ad) {
        appOpenAd = ad;
        // Stamped before handleLoadResult, so the age check is already fresh when listeners hear
        // of READY.
        loadedTime = SystemClock.elapsedRealtime();
        handleLoadResult(true);
    }
}
