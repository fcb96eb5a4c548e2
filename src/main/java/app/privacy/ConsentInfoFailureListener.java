/*
 * Handles a failed consent-info update by reporting result 2 to the listener held in the shared
 * ConsentState.
 */
package app.privacy;


import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

final class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final ConsentState state;

    ConsentInfoFailureListener(ConsentState state) {
        this.state = state;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        state.getListener().onConsentResult(2);
    }
}
