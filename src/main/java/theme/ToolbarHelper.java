/*
 * Colours a toolbar with the current theme. The title and both icons take theme.c(), and the
 * subtitle takes theme.d(); a null toolbar or an absent icon is skipped.
 */
package theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import app.skin.AdsManager;

/**
 * Colours a toolbar's texts and icons with the current theme.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    public static void apply(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        e_2 theme = AdsManager.getInstance().getCurrentTheme();
        int color = theme.c();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(theme.d());
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            // mutate keeps the tint from changing other drawables that share this one's state.
            // wrap lets DrawableCompat apply the tint list on every platform level, and the
            // wrapped drawable is set back so the toolbar shows it.
            overflow = DrawableCompat.wrap(overflow.mutate());
            DrawableCompat.setTintList(overflow, ColorStateList.valueOf(color));
            toolbar.setOverflowIcon(overflow);
        }
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation = DrawableCompat.wrap(navigation.mutate());
            DrawableCompat.setTintList(navigation, ColorStateList.valueOf(color));
            toolbar.setNavigationIcon(navigation);
        }
    }
}
