/*
 * Matches only MainActivity instances. initAds registers it as the ad manager's main-activity
 * matcher.
 */
package app.ringtone.util;

import android.app.Activity;

import app.wall.gift.ActivityMatcher;

import com.prisario.ringtone.activity.MainActivity;

final class MainActivityFilter implements ActivityMatcher {
    @Override
    public boolean matches(Activity activity) {
        return activity instanceof MainActivity;
    }
}
