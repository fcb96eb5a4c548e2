package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Runs once the view is attached: when the window reports a different top inset than the status
 * bar height (a display cutout), the placeholder takes the inset's height.
 */
final class StatusBarHeightAdjustTask implements Runnable {
    final View view;
    final int statusBarHeight;
    final ViewGroup.LayoutParams layoutParams;

    StatusBarHeightAdjustTask(View view, int statusBarHeight, Context context, ViewGroup.LayoutParams layoutParams) {
        this.view = view;
        this.statusBarHeight = statusBarHeight;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        WindowInsets insets = view.getRootWindowInsets();
        if (insets == null || layoutParams == null) {
            return;
        }
        int top = insets.getSystemWindowInsetTop();
        if (insets.getDisplayCutout() != null) {
            top = Math.max(top, insets.getDisplayCutout().getSafeInsetTop());
        }
        if (top > 0 && top != statusBarHeight) {
            layoutParams.height = top;
            view.setLayoutParams(layoutParams);
        }
    }
}
