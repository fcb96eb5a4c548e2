/*
 * Walks a view tree depth first, parents before children. Each view with a String tag is offered
 * in turn to a SkinTagHandler, a BaseDialogFragment's applyStyle, an AdClickListener and a
 * BActivity's applyViewTheme, stopping at the first that returns true. If none handles it, a fixed
 * set of tag names is skinned here. Both entry points call the theme's l() once before the walk.
 * The instance and the current theme come from AdsManager.
 */
package app.skin;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import com.prisario.base.activity.BaseDialogFragment;

/**
 * Applies a theme to a view tree: every view with a string tag is offered to the tree's owner
 * first, and the common tags left over are skinned here.
 */
public class SkinManager {
    SkinManager() {
    }

    public static SkinManager getInstance() {
        return AdsManager.getInstance();
    }

    public e_2 getCurrentTheme() {
        return AdsManager.getInstance().getCurrentTheme();
    }

    /**
     * A root that is not a View, or a null theme, does nothing.
     */
    public final void applySkin(Object root, e_2 theme, SkinTagHandler handler) {
        if (root instanceof View && theme != null) {
            theme.l();
            walk((View) root, theme, handler, null);
        }
    }

    final void walk(View view, e_2 theme, SkinTagHandler handler, AdClickListener listener) {
        Object tag = view.getTag();
        // Skin tags are strings set in the layouts; other tags belong to the code.
        if (tag instanceof String) {
            boolean handled = false;
            if (handler != null) {
                handled = handler.applyThemeTag(view, theme, tag);
                // A dialog fragment gets its applyStyle chance only after its own applyThemeTag
                // returned false.
                if (!handled && handler instanceof BaseDialogFragment) {
                    handled = ((BaseDialogFragment) handler).applyStyle(view, theme, tag);
                }
            }
            if (!handled && listener != null) {
                handled = listener.onAdClick(view, theme, tag);
                if (!handled && listener instanceof com.prisario.base.activity.BActivity) {
                    handled = ((com.prisario.base.activity.BActivity) listener).applyViewTheme(view, theme, tag);
                }
            }
            if (!handled) {
                applyDefault(view, theme, tag);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are walked whether the parent's tag was handled, skinned by default, or
                // absent.
                walk(group.getChildAt(i), theme, handler, listener);
            }
        }
    }

    private static void applyDefault(View view, e_2 theme, Object tag) {
        // String tags that match none of these names are left as they are.
        if ("background".equals(tag)) {
            view.setBackground(theme.a());
        } else if ("toolbar".equals(tag)) {
            view.setBackground(theme.k());
        } else if ("divider".equals(tag)) {
            view.setBackgroundColor(theme.e());
        } else if ("title".equals(tag) || "textColor".equals(tag)) {
            tint(view, theme.c());
        } else if ("subTitle".equals(tag) || "message".equals(tag)) {
            tint(view, theme.d());
        } else if ("themeColor".equals(tag)) {
            tint(view, theme.j());
        }
    }

    private static void tint(View view, int color) {
        // Colour tags on views that are neither TextView nor ImageView change nothing; an
        // ImageView gets the colour as an image tint list.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
        }
    }
}
