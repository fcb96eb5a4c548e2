/*
 * Decides what follows a successful consent-info update. Result 2 goes straight to the state's
 * listener when ads can already be requested or the activity is gone. Otherwise the form is loaded
 * and shown, and ConsentFormDismissListener reports the final result once it closes.
 */
package app.privacy;


import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

final class ConsentInfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final Activity activity;
    final ConsentInformation consentInfo;
    final ConsentState state;

    ConsentInfoUpdateListener(ConsentInformation consentInformation, ConsentState consentState, Activity activity) {
        this.consentInfo = consentInformation;
        this.state = consentState;
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        boolean canRequestAds = consentInfo.canRequestAds();
        if (canRequestAds) {
            state.getListener().onConsentResult(2);
            return;
        }

        Activity activity = this.activity;
        // Showing a form needs a live activity, so a finishing or destroyed one falls through to
        // result 2.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentFormDismissListener(this));
            return;
        }

        state.getListener().onConsentResult(2);
    }
}
