/*
 * Works out a top inset for RecordActivity and passes it to RecordActivity.applyLayoutState. It
 * starts from the status bar height. On API 28 or later, with an Activity context, it switches to
 * the display cutout's getSafeInsetTop value when that exceeds the status bar height by more than
 * d(3).
 */
package com.prisario.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import app.util.AppUtils;

final class RecordTopInsetRunnable implements Runnable {
    final RecordActivity activity;
    final View view;

    RecordTopInsetRunnable(RecordActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // DisplayCutout and getRootWindowInsets exist only from API 28, hence the version check
        // below.
        int sdkInt = Build.VERSION.SDK_INT;
        View view = this.view;
        int topInset;
        // A null view or a view with no parent gives 0.
        if (view != null && view.getParent() != null) {
            Context context = view.getContext();
            topInset = AppUtils.getStatusBarHeight(context);
            // A display cutout taller than the status bar takes precedence
            if (sdkInt >= 28 && context instanceof Activity) {
                WindowInsets rootWindowInsets = view.getRootWindowInsets();
                // A null insets object or a null cutout leaves the status bar height in place.
                if (rootWindowInsets != null) {
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        int safeInsetTop = displayCutout.getSafeInsetTop();
                        // The comparison is strict, so a cutout exactly d(3) taller than the
                        // status bar keeps the status bar height.
                        if (safeInsetTop > androidx.core.view.f0_2.d(context, 3.0F) + topInset) {
                            topInset = safeInsetTop;
                        }
                    }
                }
            }
        } else {
            topInset = 0;
        }
        RecordActivity.applyLayoutState(this.activity, topInset);
    }
}
