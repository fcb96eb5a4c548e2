/*
 * Wraps a PopupWindow and, when dimming was asked for, lowers the host activity window's alpha
 * while the popup shows. showAtLocation saves the current alpha and applies the dim value. The
 * dismiss listener puts the saved value back, so the window is restored however the popup closes.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that can dim the activity behind it while it shows. Built with
 * CustomPopWindow$PopupWindowBuilder.
 */
public class CustomPopWindow {
    private final PopupWindow mPopupWindow;
    /**
     * Null when dimming is off or the context does not lead to an Activity; every alpha change
     * checks it first.
     */
    private final Window mWindow;
    private final float mDarkAlpha;
    private float mOldAlpha = 1f;

    CustomPopWindow(Context context, View view, int width, int height, boolean focusable, boolean dark, float darkAlpha, boolean showStatusBar) {
        mPopupWindow = new PopupWindow(view, width, height, focusable);
        mPopupWindow.setClippingEnabled(showStatusBar);
        Activity activity = activityOf(context);
        mWindow = dark && activity != null ? activity.getWindow() : null;
        mDarkAlpha = darkAlpha;
        mPopupWindow.setOnDismissListener(() -> {
            if (mWindow != null) {
                setAlpha(mOldAlpha);
            }
        });
    }

    private static Activity activityOf(Context context) {
        // Unwraps layers such as a ContextThemeWrapper around an activity; a context that is not a
        // wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Callers make sure mWindow is not null before calling.
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.alpha = alpha;
        mWindow.setAttributes(params);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mWindow != null) {
            mOldAlpha = mWindow.getAttributes().alpha;
            setAlpha(mDarkAlpha);
        }
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dismiss() {
        // Does nothing when the popup is not showing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
