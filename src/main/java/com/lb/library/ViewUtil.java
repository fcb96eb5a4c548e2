package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
