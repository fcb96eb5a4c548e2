// Part of the Google Mobile Ads stand-in: the shared show sequence of the full-screen ad formats.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** A blank ad: shown, counted, rewarded if a listener is given, then dismissed. Shows once. */
    protected final void showContent(final Activity activity, final OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                final FullScreenContentCallback cb = callback;
                if (shown || activity == null || activity.isFinishing()) {
                    if (cb != null) {
                        cb.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 0,
                                shown ? "The ad has already been shown." : "The activity is not available.", "com.google.android.gms.ads"));
                    }
                    return;
                }
                shown = true;
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                    cb.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem());
                }
                // Dismissal follows on the next main-loop turn, while in the SDK it waits for the
                // user to close the ad.
                MobileAds.post(new Runnable() {
                    @Override
                    public void run() {
                        final FullScreenContentCallback after = callback;
                        if (after != null) {
                            after.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
