/*
 * Reacts to the outcome of a rewarded ad started from a DownloadMusicDialog. Result code 2 runs
 * the dialog's callback and closes the dialog, but only when the network is up. Any other code
 * closes the dialog and, after a short delay on the main thread, opens UnlockFailDialog with the
 * same callback.
 */
package app.dialog2;

import android.os.Handler;
import android.os.Looper;

import com.prisario.ringtone.activity.OnlineCategoryActivity;

import app.ads.RewardAdListener;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import tool.music.ringtonemaker.R;

final class AdWatchListener implements RewardAdListener {

    final DownloadMusicDialog dialog;

    AdWatchListener(DownloadMusicDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAdShown() {
    }

    @Override
    public final void onAdResult(int code) {
        // Resets the keep-playing flag that DownloadMusicDialog set to true just before showing
        // the ad.
        if (dialog.activity instanceof OnlineCategoryActivity) {
            ((OnlineCategoryActivity) dialog.activity).setKeepPlaying(false);
        }
        if (code == 2) {
            // Even with code 2, a lost connection only shows a toast: the callback is not run and
            // the dialog stays open.
            if (!WindowUtils2.isNetworkConnected(dialog.activity)) {
                ToastUtil.show(dialog.activity, R.string.network_request_exception);
            } else {
                if (dialog.callback != null) {
                    dialog.callback.onUnlocked();
                }
                dialog.dismissAllowingStateLoss();
            }
        } else {
            // The failure dialog is posted to the main looper 100 ms after this dismissal rather
            // than shown at once.
            dialog.dismissAllowingStateLoss();
            // show ad fail dialog
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedUnlockFailRunnable(this), 100);
        }
    }
}
