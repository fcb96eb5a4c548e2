package com.lb.library;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawable builders.
 */
public final class DrawableUtil {
    private DrawableUtil() {
    }

    /** A rectangle of color with rounded corners of radius pixels. */
    public static Drawable createRoundDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
