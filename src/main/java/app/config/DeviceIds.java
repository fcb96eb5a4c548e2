package app.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;
import com.prisario.ringtone.activity.MainActivity;
import com.prisario.ringtone.activity.WelcomeActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

import app.util.ActivityTracker;
import app.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Ad state of this device: what may be shown, how often ads were shown, and the flags of the
 * current run (ad on screen, exit dialog shown, opened from outside). Counters and the rating
 * state are kept in preferences.
 */
public final class DeviceIds {
    /** Decides whether an ad may be shown over an activity. */
    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

    private static final String PREFS = "ad_state";
    private static final long NEW_USER_PERIOD = 24L * 60 * 60 * 1000;
    private static final long MIN_AD_GAP = 30 * 1000L;
    private static final long APP_OPEN_INTERVAL = 5 * 60 * 1000L;

    private static volatile boolean adShowing;
    private static volatile boolean openedFromOutside;
    private static volatile boolean hideEnterAd;
    private static volatile boolean exitShowing;
    private static volatile boolean suppressAd;
    private static volatile boolean adRequested;
    /** SystemClock.elapsedRealtime() of the last full-screen ad: a gap on the monotonic clock. */
    private static volatile long lastAdTime;
    private static volatile long lastResumeTime;

    private DeviceIds() {
    }

    private static SharedPreferences prefs() {
        Application application = ActivityTracker.getInstance().getApplication2();
        return application == null ? null : application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int getInt(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    private static void increment(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        }
    }

    private static boolean getFlag(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(key, false);
    }

    private static void setFlag(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    // Run flags.

    public static boolean isOpenedFromOutside() {
        return openedFromOutside;
    }

    public static void setOpenedFromOutside(boolean value) {
        openedFromOutside = value;
    }

    public static void setHideEnterAd(boolean value) {
        hideEnterAd = value;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static void setAdShowing(boolean value) {
        adShowing = value;
    }

    public static void onResume() {
        lastResumeTime = System.currentTimeMillis();
    }

    // Exit and rate dialogs.

    public static void onExitShown() {
        exitShowing = true;
    }

    public static void onExitDismissed() {
        exitShowing = false;
    }

    public static void setSuppressAd(boolean value) {
        suppressAd = value;
    }

    /** An ad may be shown: no suppression, no exit dialog on screen, not premium. */
    public static boolean isAdAllowed() {
        return !suppressAd && !exitShowing && !isPremium();
    }

    public static void onRateCompleted() {
        setFlag("rated", true);
    }

    public static void onRateLater() {
        increment("rate_later_count");
    }

    // Ad rules.

    public static boolean isTestMode() {
        return Logger.isInCompany;
    }

    /** Premium users see no ads; the flag is only set by a purchase. */
    public static boolean isPremium() {
        return getFlag("premium");
    }

    public static boolean isAdEnabled(int type) {
        return !isPremium();
    }

    public static boolean isGiftAdEnabled() {
        return !isPremium();
    }

    public static boolean isRewardEnabled() {
        return true;
    }

    /** Installed less than a day ago. */
    public static boolean isNewUser() {
        Application application = ActivityTracker.getInstance().getApplication2();
        if (application == null) {
            return true;
        }
        try {
            long installed = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < NEW_USER_PERIOD;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** A minimum gap between two full-screen ads applies. */
    public static boolean hasRateLimit() {
        return true;
    }

    /** The minimum gap since the last full-screen ad has passed. */
    public static boolean isRateAllowed(int type) {
        return SystemClock.elapsedRealtime() - lastAdTime >= MIN_AD_GAP;
    }

    public static int getShowCount(int type) {
        return getInt("show_count_" + type);
    }

    /** Most ads of a type per install; -1 is no limit. */
    public static int getShowLimit(int type) {
        return -1;
    }

    public static void markAdRequested() {
        adRequested = true;
    }

    public static void markAdShown() {
        lastAdTime = SystemClock.elapsedRealtime();
    }

    public static void markAdFinished() {
        adRequested = false;
        lastAdTime = SystemClock.elapsedRealtime();
    }

    public static void recordAdAttempt() {
        increment("attempt_count");
    }

    public static void recordAdOpened(int type) {
        increment("show_count_" + type);
        lastAdTime = SystemClock.elapsedRealtime();
    }

    public static void recordInterstitialShown() {
        lastAdTime = SystemClock.elapsedRealtime();
    }

    public static long getAppOpenInterval() {
        return APP_OPEN_INTERVAL;
    }

    /** App-open ads are shown over the app's screens except the start screen. */
    public static ActivityFilter getAppOpenFilter() {
        return new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                return activity instanceof BaseActivity && !(activity instanceof WelcomeActivity);
            }
        };
    }

    /** The app wall is offered on the main screen only. */
    public static ActivityFilter getAppWallFilter() {
        return new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                return activity instanceof MainActivity;
            }
        };
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** MD5 of the device's ANDROID_ID in upper case, as the ad SDKs name test devices. */
    public static String getHashedDeviceId(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return androidId.toUpperCase(Locale.US);
        }
    }
}
