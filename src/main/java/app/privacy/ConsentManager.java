/*
 * Starts a consent request through the User Messaging Platform, throttled by a timestamp kept in
 * the PrivacyPolicy preferences. Results reach the ConsentState's listener through
 * ConsentInfoUpdateListener, ConsentInfoFailureListener or, after a shown form,
 * ConsentFormDismissListener. That listener must therefore be set before this is called.
 */
package app.privacy;

import app.config.DeviceIds;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {
    public static void requestConsent(Activity activity, ConsentState state) {
        // On first use the stored time is 0, so the difference is huge and the request goes ahead.
        // Example: a request one hour earlier gives 3600000, below the limit, so 2 is reported at
        // once.
        long lastRequestTime = activity.getSharedPreferences("PrivacyPolicy", 0).getLong("consent_request_time", 0L);
        long currentTime = System.currentTimeMillis();

        // Ask at most once a day unless the debug consent mode is on
        if (currentTime - lastRequestTime < 86400000L && !state.isPrivacyAccepted()) {
            state.getListener().onConsentResult(2);
            return;
        }

        // The time is saved before the request is sent, so a request that later fails also starts
        // the one-day wait.
        activity.getSharedPreferences("PrivacyPolicy", 0).edit().putLong("consent_request_time", currentTime).apply();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters.Builder requestBuilder = new ConsentRequestParameters.Builder();
        requestBuilder.setTagForUnderAgeOfConsent(false);

        if (state.isPrivacyAccepted()) {
            String hashedDeviceId = DeviceIds.getHashedDeviceId(activity);
            ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(activity);
            debugBuilder.setDebugGeography(1);
            debugBuilder.addTestDeviceHashedId(hashedDeviceId);
            requestBuilder.setConsentDebugSettings(debugBuilder.build());
        }

        consentInformation.requestConsentInfoUpdate(activity, requestBuilder.build(), new ConsentInfoUpdateListener(consentInformation, state, activity), new ConsentInfoFailureListener(state));
    }
}
