/*
 * Throttles InterstitialExitController so the exit ad appears only after enough exit attempts. l()
 * counts each attempt in the static openCount, and f() allows an ad once the count reaches a
 * threshold. Loading or opening an ad resets the count and ends the first-launch state. Because
 * openCount and firstLaunch are static, every instance shares them and they persist across new
 * activities until resetState().
 */
package ad.exit;

import app.util.Logger;

import android.app.Activity;

import com.prisario.adv.AdManager;

import app.ads.InterstitialAdItem;
import app.config.DeviceIds;
import app.gift.GiftVersionStore;

public final class ThrottledExitController extends InterstitialExitController {
    /**
     * Default threshold; the effective one comes from GiftVersionStore.getLimitFor with this tag.
     */
    private int limit = 20;
    private static boolean firstLaunch = true;
    private static int openCount = 0;
    private final String tag = "tools";

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        openCount = 0;
        if (firstLaunch) {
            firstLaunch = false;
        }
    }

    @Override
    public final boolean f() {
        boolean z = Logger.DEBUG;
        boolean canShow = super.f();
        // When a rate limit exists, the tag must also be allowed, or no ad is shown.
        if (canShow && DeviceIds.hasRateLimit() && !GiftVersionStore.isTagAllowed(this.tag, DeviceIds.isRateAllowed(2))) {
            canShow = false;
        }
        boolean z2;
        boolean z3;
        if (canShow) {
            // During first launch, an existing user needs only one counted attempt; a new user,
            // and any later launch, needs the configured limit. Example: with a limit of 20,
            // openCount 19 gives false and 20 gives true.
            if (firstLaunch) {
                AdManager.getInstance().getClass();
                if (!DeviceIds.isNewUser()) {
                    if (openCount >= 1) {
                        z2 = true;
                    } else {
                        z2 = false;
                    }
                } else if (openCount >= GiftVersionStore.getLimitFor(this.limit, this.tag)) {
                    z2 = true;
                } else {
                    z2 = false;
                }
            } else if (openCount >= GiftVersionStore.getLimitFor(this.limit, this.tag)) {
                z2 = true;
            } else {
                z2 = false;
            }
        } else {
            z2 = false;
        }
        if (canShow && z2) {
            z3 = true;
        } else {
            z3 = false;
        }
        return z3;
    }

    @Override
    public final void l(InterstitialAdItem interstitialAdItem, boolean z) {
        // The count rises before the parent shows or skips the ad, so an ad that opens here drops
        // it back to 0 in onAdOpened.
        DeviceIds.recordAdAttempt();
        openCount++;
        super.l(interstitialAdItem, z);
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
        openCount = 0;
        if (firstLaunch) {
            firstLaunch = false;
        }
    }

    @Deprecated
    public ThrottledExitController(Activity activity) {
        super(activity);
    }

    public static int getOpenCount() {
        return openCount;
    }

    public final int getLimit() {
        return this.limit;
    }

    public static void resetState() {
        openCount = 0;
        firstLaunch = true;
    }

    public static void resetOpenCount() {
        openCount = 0;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setLimit(int i) {
        this.limit = i;
    }
}
