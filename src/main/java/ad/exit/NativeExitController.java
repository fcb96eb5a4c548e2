/*
 * Chooses how to exit: a rate dialog, an exit dialog, the interstitial watched by ExitListener, or
 * leaving at once through exitTask. l() picks one by premium state, reward and gift availability,
 * network state and whether an ad item was passed. Premium users always exit straight away. The
 * flags adShown, firstRun and adLoaded are passed to the dialogs, and f() also reads adLoaded.
 * ExitTask, ExitListener and DelayedCheckTask all reach back into this object's handler, activity
 * and onFinish.
 */
package ad.exit;

import app.util.Logger;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prisario.adv.request.RequestBuilder;

import app.ads.InterstitialAdItem;
import app.dialog3.ExitDialog;
import app.dialog3.RateDialog;
import app.config.DeviceIds;
import app.gift.GiftVersionStore;
import callback.ExitShowCallback;

public final class NativeExitController extends androidx.appcompat.view.menu.c_2 {
    private boolean adClosed = false;
    private boolean adLoaded = false;
    private boolean adShown = false;
    Activity activity;
    private boolean firstRun = true;
    final Runnable exitTask = new ExitTask(this);
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable onFinish;

    /**
     * True only when a native ad has loaded, the user is not premium and isAdEnabled(2) holds.
     */
    @Override
    public final boolean f() {
        if (!this.adLoaded || DeviceIds.isPremium() || !DeviceIds.isAdEnabled(2)) {
            return false;
        }
        return true;
    }

    public final boolean isAdShown() {
        return this.adShown;
    }

    public final boolean isAdClosed() {
        return this.adClosed;
    }

    public final boolean isAdLoaded() {
        return this.adLoaded;
    }

    public final boolean isFirstRun() {
        return this.firstRun;
    }

    @Override
    public final void l(InterstitialAdItem interstitialAdItem, boolean z) {
        // Uses the exit-specific native key if any ad ids are registered for it, and falls back to
        // the general native key otherwise.
        String str = "ADMOB_NATIVE_EXIT";
        if (RequestBuilder.getAdIdCount(str) <= 0) {
            str = "ADMOB_NATIVE";
        }
        // Debug-only warning toasts, shown before a native ad has loaded. Which one appears
        // depends on whether isAdEnabled(4) holds and whether the chosen key has any ad ids.
        if (Logger.DEBUG && !this.adLoaded) {
            if (!DeviceIds.isAdEnabled(4)) {
                ToastUtil.show(this.activity, 1, "\u5f53\u524d\u672a\u4f7f\u7528\u9000\u51fa\u63d2\u9875\u5e7f\u544a\u5e76\u4e14\u539f\u751f\u5e7f\u544a\u4e5f\u88ab\u7981\u7528!");
            } else if (RequestBuilder.getAdIdCount(str) == 0) {
                ToastUtil.show(this.activity, 1, "\u5f53\u524d\u672a\u4f7f\u7528\u9000\u51fa\u63d2\u9875\u5e7f\u544a\u5e76\u4e14\u6ca1\u6709\u539f\u751f\u5e7f\u544aid!");
            } else {
                ToastUtil.show(this.activity, 1, "\u5f53\u524d\u672a\u4f7f\u7528\u9000\u51fa\u63d2\u9875\u5e7f\u544a");
            }
        }
        // Premium users skip every dialog and ad.
        if (DeviceIds.isPremium()) {
            ((ExitTask) this.exitTask).run();
        } else {
            boolean isNetworkConnected = WindowUtils2.isNetworkConnected(this.activity);
            if (android.support.v4.media.session.AppHelpers.isDebug()) {
                Log.i("ExitShower", "con1:true con2:" + DeviceIds.isRewardEnabled() + " con3:" + GiftVersionStore.isGiftAvailable() + " con4:" + isNetworkConnected);
            }
            // The rate dialog wins whenever reward is enabled, a gift is available and the network
            // is up, even if an ad item was passed; the callback receives both this controller and
            // the item.
            if (DeviceIds.isRewardEnabled() && GiftVersionStore.isGiftAvailable() && isNetworkConnected) {
                RateDialog.showRateDialog(this.activity, new ExitShowCallback(this, interstitialAdItem), this.adShown, this.firstRun, this.adLoaded);
            } else if (interstitialAdItem == null && isNetworkConnected) {
                // No interstitial but online: the exit dialog gets the chosen key, the adShown
                // flag and exitTask.
                ExitDialog.showExitDialog(this.activity, str, this.adShown, this.exitTask);
            } else if (interstitialAdItem != null) {
                // With an item, online or not, the interstitial is shown and ExitListener handles
                // the rest.
                interstitialAdItem.addListener(new ExitListener(this));
                interstitialAdItem.tryShow(this.activity);
            } else {
                ((ExitTask) this.exitTask).run();
            }
        }
    }

    public final void clearAdShown() {
        this.adShown = false;
    }

    public final void clearAdClosed() {
        this.adClosed = false;
    }

    public final void setOnFinish(Runnable runnable) {
        this.onFinish = runnable;
    }

    public final void clearAdLoaded() {
        this.adLoaded = false;
    }

    public NativeExitController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when z is false. Otherwise it shows the item with ExitListener, or exits at
     * once when there is no item.
     */
    public static void showExit(NativeExitController nativeExitController, InterstitialAdItem interstitialAdItem, boolean z) {
        if (z) {
            if (interstitialAdItem != null) {
                interstitialAdItem.addListener(new ExitListener(nativeExitController));
                interstitialAdItem.tryShow(nativeExitController.activity);
            } else {
                ((ExitTask) nativeExitController.exitTask).run();
            }
        }
    }
}
