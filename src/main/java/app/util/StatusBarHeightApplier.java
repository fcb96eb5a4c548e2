/*
 * Runnable that raises a view's height to the top inset of its window when that inset is larger
 * than a threshold. It reads the system window inset on API 29 and later, and the display cutout's
 * safe top when that gave nothing or on older levels. The threshold is
 * androidx.core.view.f0_2.d(context, 3.0F) plus extraHeight. The given LayoutParams get the inset
 * as their height and are set back on the view.
 */
package app.util;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

final class StatusBarHeightApplier implements Runnable {
    final View view;
    final int extraHeight;
    final Context context;
    final ViewGroup.LayoutParams params;

    StatusBarHeightApplier(final View view, final int extraHeight, final Context context, final ViewGroup.LayoutParams params) {
        this.view = view;
        this.extraHeight = extraHeight;
        this.context = context;
        this.params = params;
    }

    @Override
    public final void run() {
        final View view = this.view;
        final WindowInsets windowInsets = view.getRootWindowInsets();
        // No insets means nothing to measure, so the height stays as it is.
        if (windowInsets == null)
            return;
        int safeTop = 0;
        if (Build.VERSION.SDK_INT >= 29) {
            final Insets systemWindowInsets = windowInsets.getSystemWindowInsets();
            if (systemWindowInsets != null) {
                safeTop = systemWindowInsets.top;
            }
        }
        // A zero result from the first source, or an older API level, falls back to the cutout's
        // safe top.
        if (safeTop <= 0) {
            final DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null)
                safeTop = cutout.getSafeInsetTop();
        }
        if (safeTop > androidx.core.view.f0_2.d(context, 3.0F) + extraHeight) {
            ViewGroup.LayoutParams params = this.params;
            // Null params leave the view untouched even when the inset is large.
            if (params != null) {
                params.height = safeTop;
                view.setLayoutParams(params);
            }
        }
    }
}
