/*
 * Dialog fragment base that colours its views from the current theme according to their skin tags.
 * Once the view exists, applySkin receives it along with the current theme and this fragment as
 * the tag handler. applyThemeTag handles eight dialog tags and returns true for each. It returns
 * false for any other tag, so subclasses can handle more tags and fall back to super.
 */
package app.ui;

import app.skin.SkinManager;
import app.skin.SkinTagHandler;
import app.theme.DefaultTheme;
import app.util.ToastUtil;
import app.util.ViewStateUtils2;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;

/**
 * Dialog base that colours its tagged views from the current theme.
 */
public abstract class ThemedDialogFragment extends BaseDialogFragment implements SkinTagHandler {
    @Override
    public boolean applyThemeTag(View view, androidx.privacysandbox.ads.adservices.topics.e_2 theme, Object tag) {
        // Text views get theme.c() as their text colour, and image views get it as their tint.
        // Other view types are left alone, but the tag still counts as handled.
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.c());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.c()));
            }
            return true;
        }
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.d());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.d()));
            }
            return true;
        }
        // Only text views get the theme.j() text colour and the item background. The background's
        // base value depends on whether the theme is a DefaultTheme.
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.j());
                view.setBackground(ToastUtil.createItemBackground(theme instanceof DefaultTheme ? 654311423 : 436207616));
            }
            return true;
        }
        // Unlike the dialogButton tag, this one sets the background on any type of view.
        if ("dialogItemBackground".equals(tag)) {
            view.setBackground(ToastUtil.createItemBackground(theme instanceof DefaultTheme ? 654311423 : 436207616));
            return true;
        }
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.c());
                view.setBackground(ToastUtil.createItemBackground(theme instanceof DefaultTheme ? 654311423 : 436207616));
            }
            return true;
        }
        // Image views get a selected-state tint from theme.d() and theme.j(). Checkboxes get
        // theme.d() text and a button tint list with theme.j() for the checked state.
        if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ViewStateUtils2.createSelectedColorList(theme.d(), theme.j()));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.d());
                CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(new int[][]{ViewStateUtils2.checkedState, ViewStateUtils2.emptyState}, new int[]{theme.j(), theme.d()}));
            }
            return true;
        }
        // A ListView gets the colour as its divider and any other view gets it as its background.
        // In both cases the value depends on whether the theme is a DefaultTheme.
        if ("dialogDividerColor".equals(tag)) {
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                int color = theme instanceof DefaultTheme ? 234881023 : 218103808;
                listView.setDivider(new ColorDrawable(color));
            } else {
                int color = theme instanceof DefaultTheme ? 234881023 : 218103808;
                view.setBackgroundColor(color);
            }
            return true;
        }
        if ("dialogEditText".equals(tag)) {
            // The cast is unchecked, so this tag may only be placed on EditText views.
            EditText editText = (EditText) view;
            int color = theme.c();
            int primary = theme.j();
            editText.setTextColor(color);
            // Alpha 128 of 255 makes the hint about half as opaque as the text. Alpha 77 makes the
            // highlight about 30 percent opaque.
            editText.setHintTextColor(ColorUtils.setAlphaComponent(color, 128));
            editText.setHighlightColor(ColorUtils.setAlphaComponent(primary, 77));
            Drawable editTextDrawable = editText.getBackground();
            if (editTextDrawable != null) {
                editTextDrawable = DrawableCompat.wrap(editTextDrawable);
                // Focused fields get theme.j() as their background tint. Enabled fields that are
                // not focused get the text colour at alpha 77.
                DrawableCompat.setTintList(editTextDrawable, new ColorStateList(new int[][]{ViewStateUtils2.focusedState, ViewStateUtils2.enabledState}, new int[]{primary, ColorUtils.setAlphaComponent(color, 77)}));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SkinManager themesPreferences = SkinManager.getInstance();
        themesPreferences.applySkin(view, themesPreferences.getCurrentTheme(), this);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return SkinManager.getInstance().getCurrentTheme().b();
    }

}
