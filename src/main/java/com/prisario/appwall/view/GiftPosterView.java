package com.prisario.appwall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a gift's poster scaled to fill the view, cropping the overflow.
 */
public class GiftPosterView extends ImageView {
    public GiftPosterView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public GiftPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setPosterBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
