/*
 * Lets the normal ImageView measure first, then keeps that width and replaces the height with
 * width times aspectRatio.
 */
package com.prisario.appwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width * aspect ratio (1 by default).
 */
public class SquareImageView extends ImageView {
    private float aspectRatio = 1f;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        // Ratios of zero or below are ignored, and an unchanged value skips the relayout.
        if (ratio > 0 && ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For a measured width of 300 px and a ratio of 0.5, the height becomes 150. The parent's
        // height spec is not applied to this result.
        setMeasuredDimension(width, Math.round(width * aspectRatio));
    }
}
