/*
 * Shows an interstitial ad on exit and then finishes the activity, with a three-second timeout as
 * a fallback. l() attaches DismissListener and starts the timeout; whichever comes first, an ad
 * callback or DismissTask, calls markFinished. The activity is finished only after markClosed()
 * has been called, and at most once, guarded by the finishing flag. The timeout runs on a handler
 * bound to the main looper.
 */
package ad.exit;

import app.util.Logger;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.AdListener;
import app.ads.InterstitialAdItem;
import app.config.DeviceIds;

public final class ExitAdHandler extends androidx.appcompat.view.menu.c_2 {
    private Activity activity;
    InterstitialAdItem adRequest;
    private boolean closed;
    Handler handler = new Handler(Looper.getMainLooper());
    AdListener listener = new DismissListener(this);
    Runnable onFinish;
    private boolean finishing = false;
    Runnable timeoutTask = new DismissTask(this);

    @Override
    public final boolean f() {
        return false;
    }

    @Override
    public final void l(InterstitialAdItem interstitialAdItem, boolean z) {
        if (Logger.DEBUG) {
        }
        DeviceIds.markAdRequested();
        // With no ad, the timeout task runs at once, so onFinish still runs and the activity can
        // still finish.
        if (interstitialAdItem == null) {
            this.timeoutTask.run();
            return;
        }
        this.adRequest = interstitialAdItem;
        DeviceIds.markAdShown();
        interstitialAdItem.addListener(this.listener);
        interstitialAdItem.tryShow(this.activity);
        // 3000 ms; if the ad neither opens nor closes by then, DismissTask detaches the listener
        // and exits anyway.
        this.handler.postDelayed(this.timeoutTask, 3000);
    }

    /**
     * Does nothing until closed is true, so without markClosed() the activity is never finished
     * here; the finishing flag turns repeat calls, such as onAdOpened followed by onAdClosed, into
     * no-ops.
     */
    static void markFinished(ExitAdHandler exitAdHandler) {
        if (!exitAdHandler.finishing && exitAdHandler.closed && exitAdHandler.activity != null) {
            exitAdHandler.finishing = true;
            if (!(exitAdHandler.activity.isFinishing() || exitAdHandler.activity.isDestroyed())) {
                exitAdHandler.activity.finish();
            }
        }
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final void markClosed() {
        this.closed = true;
    }

    public final void setOnFinish(Runnable runnable) {
        this.onFinish = runnable;
    }

    public ExitAdHandler(Activity activity) {
        this.activity = activity;
    }
}
