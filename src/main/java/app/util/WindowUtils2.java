/*
 * Window and view helpers: status bar flags and icon style, sizing a spacer view to the status bar
 * height from AppUtils, null-tolerant closing of cursors and transactions, and a connectivity
 * check. setStatusBarStyle sets up the window, then calls setLightStatusBar.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.alertfactory.RingtoneHelper;

public final class WindowUtils2 {
    /**
     * On API 22 and up, window flags and system UI bits are set, the bar is made transparent and
     * the icon style is applied. Older versions only add flag 67108864, which the newer path
     * clears.
     */
    public static void setStatusBarStyle(boolean lightStatusBar, Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 22) {
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 1280);
            setLightStatusBar(window, lightStatusBar);
            return;
        }
        window.addFlags(67108864);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * endTransaction outside a transaction throws IllegalStateException, hence the inTransaction
     * guard; null is ignored.
     */
    public static void endTransactionQuietly(SQLiteDatabase sQLiteDatabase) {
        if (sQLiteDatabase != null && sQLiteDatabase.inTransaction()) {
            sQLiteDatabase.endTransaction();
        }
    }

    public static void fitStatusBar(View view) {
        adjustHeightToStatusBar(view);
    }

    /**
     * Does nothing unless the view has a parent. The height is set at once when layout params
     * exist. On API 28 and up with an Activity context, StatusBarHeightAdjustTask is also posted,
     * possibly with null params.
     */
    public static void adjustHeightToStatusBar(View view) {
        if (view != null && view.getParent() != null) {
            Context context = view.getContext();
            int statusBarHeight = AppUtils.getStatusBarHeight(context);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = statusBarHeight;
                view.setLayoutParams(layoutParams);
            }
            if (Build.VERSION.SDK_INT >= 28 && (context instanceof Activity)) {
                view.post(new StatusBarHeightAdjustTask(view, statusBarHeight, context, layoutParams));
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns true only when an active network exists, reports connected and is in state
            // CONNECTED; a missing service gives false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 8192 of the decor view's system UI flags is set for light and cleared for dark; this has
     * no effect below API 22.
     */
    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= 22) {
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (lightStatusBar) {
                systemUiVisibility = RingtoneHelper.bitwiseOr(systemUiVisibility, new int[]{8192});
            } else {
                systemUiVisibility = systemUiVisibility & ~8192;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            // Below API 23, a light bar gets compositeColors(855638016, 0), the first color
            // composited over transparent; otherwise the bar is transparent.
            window.setStatusBarColor((Build.VERSION.SDK_INT < 23 && lightStatusBar) ? androidx.core.graphics.ColorUtils.compositeColors(855638016, 0) : 0);
        }
    }
}
