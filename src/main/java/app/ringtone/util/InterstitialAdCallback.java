/*
 * Handles the consent result from showAdFlow. A result of 0 preloads the features interstitial,
 * banner and native ads. A result of 1 finishes every tracked activity. Any other value is
 * ignored.
 */
package app.ringtone.util;

import app.privacy.ConsentCallback;
import app.util.ActivityTracker;

final class InterstitialAdCallback implements ConsentCallback {
    @Override
    public void onResult(int result) {
        if (result == 0) {
            com.prisario.adv.AdManager.getInstance().loadAds("ADMOB_INTERSTITIAL_FEATURES", "ADMOB_BANNER", "ADMOB_NATIVE");
            return;
        }
        if (result == 1) {
            ActivityTracker.getInstance().finishAllActivities();
        }
    }
}
