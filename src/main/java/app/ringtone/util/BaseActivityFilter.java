/*
 * Accepts an activity only if it is a BaseActivity. initAds passes this to the ad manager as its
 * activity filter.
 */
package app.ringtone.util;

import android.app.Activity;

import app.ads.ActivityFilter;

import com.prisario.ringtone.activity.base.BaseActivity;

final class BaseActivityFilter implements ActivityFilter {
    @Override
    public boolean accept(Activity activity) {
        return activity instanceof BaseActivity;
    }
}
