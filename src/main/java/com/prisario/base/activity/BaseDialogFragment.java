/*
 * Base for dialog fragments that sets up the dialog window from overridable hooks. onCreateDialog
 * drops the title bar unless shouldShowTitle returns true. Each time the fragment starts, onStart
 * applies outside-touch cancelling, background, gravity, width, wrap-content height and dim amount
 * to the window. Several hooks only delegate to a second hook, so a subclass may override either
 * level. Configuration changes are passed on to refreshAdLayout.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.privacysandbox.ads.adservices.topics.e_2;

/**
 * Dialog base: the window takes its background, gravity, width, dim amount and outside-touch
 * behaviour from the hooks below when the dialog starts.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Host activity, set in onAttach only when the context is a BActivity; otherwise it stays
     * null.
     */
    public BActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BActivity) {
            activity = (BActivity) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done here and not in onStart.
        if (!shouldShowTitle()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then nothing is
        // styled.
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        Drawable background = getBackgroundDrawable();
        // A null drawable keeps the theme's window background.
        if (background != null) {
            window.setBackgroundDrawable(background);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        boolean bottom = isBottomGravity();
        params.gravity = bottom ? Gravity.BOTTOM : Gravity.CENTER;
        int width = getDialogGravity();
        // 0 selects the default: full width at the bottom, or 90% of the shorter screen side when
        // centred, e.g. 1080x2400 gives 972 px. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they pass through unchanged.
        if (width == 0) {
            if (bottom) {
                width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
            }
        }
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = getDimAmount();
        window.setAttributes(params);
        // Without this flag the dimAmount set above has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshAdLayout(newConfig);
    }

    /** Re-lays out the dialog's content for a new configuration. */
    public void refreshAdLayout(Configuration configuration) {
    }

    protected boolean shouldShowTitle() {
        return false;
    }

    protected boolean isBottomGravity() {
        return isBottomSheet();
    }

    protected boolean isBottomSheet() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return hasDefaultBackground();
    }

    protected boolean hasDefaultBackground() {
        return true;
    }

    protected float getDimAmount() {
        return 0.6f;
    }

    protected Drawable getBackgroundDrawable() {
        return createBackground();
    }

    protected Drawable createBackground() {
        return null;
    }

    /** Window width: 0 for the default, or a pixel size / MATCH_PARENT / WRAP_CONTENT. */
    protected int getDialogGravity() {
        return 0;
    }

    // Theme tag hooks tried when the dialog's own tag handler leaves a tag alone.

    public boolean applyStyle(View view, e_2 theme, Object tag) {
        return applyTheme(view, theme, tag);
    }

    /**
     * false means the tag was not handled here.
     */
    public boolean applyTheme(View view, e_2 theme, Object tag) {
        return false;
    }
}
