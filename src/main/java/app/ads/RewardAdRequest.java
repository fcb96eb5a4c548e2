package app.ads;

import android.app.Activity;

import request.DownloadCallback;

/**
 * One request to show a rewarded ad. The listener is a RewardAdListener or a DownloadCallback;
 * the result code is 2 when the reward was earned.
 */
public final class RewardAdRequest {
    private final Activity activity;
    private Object listener;

    public RewardAdRequest(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final void setListener(Object listener) {
        this.listener = listener;
    }

    public final void notifyShown() {
        if (listener instanceof RewardAdListener) {
            ((RewardAdListener) listener).onAdShown();
        } else if (listener instanceof DownloadCallback) {
            ((DownloadCallback) listener).onStart();
        }
    }

    public final void notifyResult(int code) {
        if (listener instanceof RewardAdListener) {
            ((RewardAdListener) listener).onAdResult(code);
        } else if (listener instanceof DownloadCallback) {
            ((DownloadCallback) listener).onStatusChanged(code);
        }
    }
}
