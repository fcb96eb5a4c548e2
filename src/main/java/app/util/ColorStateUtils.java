package app.util;

import android.content.res.ColorStateList;

/**
 * Text colour lists.
 */
public final class ColorStateUtils {
    private ColorStateUtils() {
    }

    /** normalColor, or disabledColor while the view is disabled. */
    public static ColorStateList create(int normalColor, int disabledColor) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabledColor, normalColor});
    }
}
