// Stand-in for com.google.android.ump.UserMessagingPlatform (User Messaging Platform consent SDK).
// Consent state is kept in a preference file; the form is a blank one that is dismissed at once
// and records consent as obtained.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_consent_stand_in";
    private static final String KEY_STATUS = "consent_status";
    private static Handler handler;
    private static volatile boolean consentRequired;

    private UserMessagingPlatform() {
    }

    /** Whether this device is where consent is required (as the SDK learns from its server); off by default. */
    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final Info info = new Info(activity.getApplicationContext());
        if (info.getConsentStatus() == ConsentInformation.CONSENT_STATUS_REQUIRED) {
            new Form(info).show(activity, listener);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsentFormDismissed(null);
                }
            });
        }
    }

    static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    private static final class Form implements ConsentForm {
        private final Info info;

        Form(Info info) {
            this.info = info;
        }

        @Override
        public void show(final Activity activity, final OnConsentFormDismissedListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        listener.onConsentFormDismissed(new FormError());
                        return;
                    }
                    info.setStatus(ConsentInformation.CONSENT_STATUS_OBTAINED);
                    listener.onConsentFormDismissed(null);
                }
            });
        }
    }

    private static final class Info implements ConsentInformation {
        private final SharedPreferences preferences;

        Info(Context context) {
            this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        void setStatus(int status) {
            preferences.edit().putInt(KEY_STATUS, status).apply();
        }

        @Override
        public int getConsentStatus() {
            return preferences.getInt(KEY_STATUS, CONSENT_STATUS_UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            final int status = getConsentStatus();
            return status == CONSENT_STATUS_OBTAINED || status == CONSENT_STATUS_NOT_REQUIRED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // Consent is required where the device is (or, with a debug geography of 1, is taken
            // to be) in the EEA and has not been given yet; elsewhere it is not required.
            final ConsentDebugSettings debug = params != null ? params.getConsentDebugSettings() : null;
            final int status = getConsentStatus();
            if (status != CONSENT_STATUS_OBTAINED) {
                final boolean eea = consentRequired || (debug != null && debug.getDebugGeography() == 1);
                setStatus(eea ? CONSENT_STATUS_REQUIRED : CONSENT_STATUS_NOT_REQUIRED);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }
    }
}
