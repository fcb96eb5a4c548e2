/*
 * Collects the settings of a CustomPopWindow through chained setters and hands them to its
 * constructor in create. Defaults: wrap-content size, focusable, no dimming, dim alpha 0.7, and
 * the status bar left uncovered.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builder of a CustomPopWindow: content view, size, focus and background dimming.
 */
public class CustomPopWindow$PopupWindowBuilder {
    private final Context mContext;
    /**
     * Content view; it is null unless setView is called, and create does not check it.
     */
    private View mView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mBackgroundDark;
    /**
     * Alpha given to the activity window while the popup shows; used only after
     * enableBackgroundDark(true).
     */
    private float mBgDarkAlpha = 0.7f;
    private boolean mShowStatusBar = true;

    public CustomPopWindow$PopupWindowBuilder(Context context) {
        mContext = context;
    }

    public CustomPopWindow$PopupWindowBuilder setView(View view) {
        mView = view;
        return this;
    }

    public CustomPopWindow$PopupWindowBuilder size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public CustomPopWindow$PopupWindowBuilder setFocusable(boolean focusable) {
        mFocusable = focusable;
        return this;
    }

    public CustomPopWindow$PopupWindowBuilder enableBackgroundDark(boolean dark) {
        mBackgroundDark = dark;
        return this;
    }

    public CustomPopWindow$PopupWindowBuilder setBgDarkAlpha(float alpha) {
        mBgDarkAlpha = alpha;
        return this;
    }

    /** false lets the popup cover the status bar too. */
    public CustomPopWindow$PopupWindowBuilder setShowStatusBar(boolean show) {
        mShowStatusBar = show;
        return this;
    }

    /**
     * Each call builds a new popup from the current values, so the builder can be used again.
     */
    public CustomPopWindow create() {
        return new CustomPopWindow(mContext, mView, mWidth, mHeight, mFocusable, mBackgroundDark, mBgDarkAlpha, mShowStatusBar);
    }
}
