/*
 * Thin static wrappers that pass straight to platform calls: starting a foreground service, the
 * job battery-not-low requirement, registering a receiver with flags, and font variation settings.
 * None checks the API level, so callers must only use them where the platform call exists.
 */
package app.util;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

public final class CompatUtils {
    public static void startForegroundService(final Application application, final Intent intent) {
        application.startForegroundService(intent);
    }

    public static void setBatteryNotLow(final JobInfo.Builder builder, boolean str) {
        builder.setRequiresBatteryNotLow(str);
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        context.registerReceiver(receiver, filter, flag);
    }

    public static void setFontVariation(final TextView textView, final String value) {
        textView.setFontVariationSettings(value);
    }
}
