/*
 * When the consent form closes, reports 0 to the state's listener if ads may now be requested, and
 * 2 otherwise.
 */
package app.privacy;


import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoUpdateListener owner;

    ConsentFormDismissListener(ConsentInfoUpdateListener listener) {
        owner = listener;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        int result = owner.consentInfo.canRequestAds() ? 0 : 2;
        owner.state.getListener().onConsentResult(result);
    }
}
