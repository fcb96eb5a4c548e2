/*
 * Binds to a service through the Context overload that delivers ServiceConnection callbacks on the
 * given Executor, returning its result unchanged.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

public final class ServiceBinder {
    public static boolean bindServiceSafely(Context context, final Intent service, final ServiceConnection serviceConnection, final int flags, final Executor executor) {
        return context.bindService(service, flags, executor, serviceConnection);
    }
}
