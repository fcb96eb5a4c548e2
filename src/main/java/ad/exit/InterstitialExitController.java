/*
 * Exit controller that shows an interstitial and registers itself as its listener; with no ad, it
 * may show a gift page instead, and otherwise finishes. f() allows exit ads when the user is not
 * premium and isAdEnabled(2) holds. The finishPending flag makes the activity finish when the ad
 * opens, or directly when there is neither an ad nor a gift page. onFinish runs when the ad
 * closes, or on the no-ad path.
 */
package ad.exit;

import app.util.Logger;

import android.app.Activity;

import com.prisario.adv.request.RequestBuilder;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.GalleVioActivity;

import ads.AdListener;
import app.ads.InterstitialAdItem;
import app.gift.AppWallManager;
import app.config.DeviceIds;
import app.wall.query.GiftQuery;

public class InterstitialExitController extends androidx.appcompat.view.menu.c_2 implements AdListener {
    private boolean finishPending;
    public Activity activity;
    private Runnable onFinish;

    @Override
    public void onAdLoaded() {
        if (Logger.DEBUG) {
        }
    }

    @Override
    public final void onAdStateChanged(boolean z) {
        if (Logger.DEBUG) {
        }
    }

    @Override
    public boolean f() {
        return !DeviceIds.isPremium() && DeviceIds.isAdEnabled(2);
    }

    public final boolean isFinishPending() {
        return this.finishPending;
    }

    public final void clearFinishPending() {
        this.finishPending = false;
    }

    @Override
    public final void onAdClosed() {
        if (this.onFinish != null) {
            this.onFinish.run();
        }
        if (Logger.DEBUG) {
        }
    }

    @Override
    public void onAdOpened() {
        if (this.finishPending && this.activity != null) {
            this.activity.finish();
        }
        if (Logger.DEBUG) {
        }
    }

    @Override
    public void l(InterstitialAdItem interstitialAdItem, boolean z) {
        // This controller stays attached as the listener, so its onAdOpened and onAdClosed drive
        // finishing and onFinish.
        if (interstitialAdItem != null) {
            interstitialAdItem.addListener(this);
            interstitialAdItem.tryShow(this.activity);
        } else {
            // A gift page is considered only when z is true.
            if (z) {
                int type = RequestBuilder.type;
                int i;
                // i becomes 1 only when gifts are enabled, the user is not premium, isAdEnabled(2)
                // holds and any rate limit allows it; the show-count cap then decides. Example: a
                // limit of 3 with a count of 2 gives 1, a count of 3 gives 0.
                if (DeviceIds.isGiftAdEnabled() && !DeviceIds.isPremium() && DeviceIds.isAdEnabled(2)
                        && (!DeviceIds.hasRateLimit() || DeviceIds.isRateAllowed(2))) {
                    int showLimit = DeviceIds.getShowLimit(2);
                    // A negative limit means the gift page may always be shown
                    if (showLimit < 0 || DeviceIds.getShowCount(2) < showLimit) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                } else {
                    i = 0;
                }
                if (i != 0) {
                    // If a gift is found, the gift activity takes over and receives this
                    // controller; the return skips the finishing steps below.
                    GiftEntity giftEntity = (GiftEntity) AppWallManager.getInstance().getGifts().find(new GiftQuery());
                    if (giftEntity != null) {
                        GalleVioActivity.show(this.activity, giftEntity, this);
                        return;
                    }
                }
            }
            // Reached with no ad and no gift page shown: finish now if a finish is pending, then
            // run onFinish.
            if (this.finishPending && this.activity != null) {
                this.activity.finish();
            }
            if (this.onFinish != null) {
                this.onFinish.run();
            }
        }
    }

    public InterstitialExitController(Activity activity) {
        this.activity = activity;
    }

    public final void clearOnFinish() {
        this.onFinish = null;
    }
}
