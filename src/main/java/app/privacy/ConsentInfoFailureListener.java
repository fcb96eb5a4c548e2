package app.privacy;

import app.util.Logger;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

final class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final ConsentState state;

    ConsentInfoFailureListener(ConsentState state) {
        this.state = state;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        boolean inCompany = Logger.isInCompany;
        state.getListener().onConsentResult(2);
    }
}
