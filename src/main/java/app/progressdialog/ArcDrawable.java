/*
 * Draws a ring whose stroke is shaded by a sweep gradient around the center of the bounds, for use
 * as the image of a progress indicator. One Paint is shared by drawing, alpha and color-filter
 * calls. onBoundsChange rebuilds the paint's shader from arcColor.
 */
package app.progressdialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

public final class ArcDrawable extends Drawable
{
    private final Paint arcPaint;
    private int arcColor;

    public ArcDrawable(int width)
    {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the ring's edges.
        arcPaint = new Paint(1);
        arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        // -1 is opaque white in ARGB. It takes effect only when onBoundsChange builds the shader.
        arcColor = -1;
    }

    public final void setArcColor(int color)
    {
        arcColor = color;
    }

    public final void draw(Canvas canvas)
    {
        Rect rect = getBounds();
        
        float center = Math.min(rect.width(), rect.height()) / 2.0F;
        
        // The radius is pulled in by half the stroke so the stroke stays inside the bounds: 48x48
        // bounds with a 4 px stroke give 24 - 2 = 22.
        float real_center = center - arcPaint.getStrokeWidth() / 2.0F;
        
        canvas.drawCircle(rect.centerX(), rect.centerY(), real_center, arcPaint);
    }

    public final int getOpacity()
    {
        // The result is translucent because the gradient fades the stroke to full transparency.
        return PixelFormat.TRANSLUCENT;
    }

    protected final void onBoundsChange(Rect rect)
    {
        // sweep from fully transparent to 80% opaque arc color
        int c1 = ColorUtils.setAlphaComponent(arcColor, 0);
        int c2 = ColorUtils.setAlphaComponent(arcColor, 204);
        
        arcPaint.setShader(new SweepGradient(rect.centerX(), rect.centerY(), c1, c2));
    }

    public final void setAlpha(int i)
    {
        arcPaint.setAlpha(i);
    }

    public final void setColorFilter(ColorFilter colorfilter)
    {
        arcPaint.setColorFilter(colorfilter);
    }
}
