/*
 * Draws its children with rounded corners. It paints them into an offscreen layer and then erases
 * a corner-shaped piece at each corner whose radius is above zero. Each piece is bounded by two
 * edges of the view and a quarter circle. It is drawn with a DST_OUT paint, so it removes child
 * pixels from the layer before the layer is composited back.
 */
package com.prisario.ringtonemaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tool.music.ringtonemaker.R;

public class RoundAngleFrameLayout extends FrameLayout {
    private Paint cornerPaint;
    private Paint layerPaint;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes, all radii stay 0 and no corner is cut. Each per-corner value falls
        // back to the shared radius read at index 2, which itself defaults to 0.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            float radius = typedArray.getDimension(2, 0.0F);
            topLeftRadius = typedArray.getDimension(3, radius);
            topRightRadius = typedArray.getDimension(4, radius);
            bottomLeftRadius = typedArray.getDimension(0, radius);
            bottomRightRadius = typedArray.getDimension(1, radius);
            typedArray.recycle();
        }
        cornerPaint = new Paint();
        // With DST_OUT only this paint's alpha counts, so opaque white fully clears the pixels it
        // covers, whatever the color.
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // A null xfermode composites the layer back with ordinary source-over blending.
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer must be saved before the children draw; otherwise DST_OUT would also erase
        // whatever lies beneath this view on the canvas.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint,
                Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        if (topLeftRadius > 0) {
            Path topLeftPath = new Path();
            // Example with radius 20: the path runs from (0,20) to (0,0) to (20,0). The arc in the
            // 40 by 40 box then starts at -90 degrees, which is (20,0), and sweeps -90 to end at
            // (0,20). This encloses the area outside the quarter circle.
            topLeftPath.moveTo(0, topLeftRadius);
            topLeftPath.lineTo(0, 0);
            topLeftPath.lineTo(topLeftRadius, 0);
            topLeftPath.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            topLeftPath.close();
            canvas.drawPath(topLeftPath, cornerPaint);
        }

        if (topRightRadius > 0) {
            int width = getWidth();
            Path topRightPath = new Path();
            topRightPath.moveTo(width - topRightRadius, 0);
            topRightPath.lineTo(width, 0);
            topRightPath.lineTo(width, topRightRadius);
            // The arc starts at 0 degrees, the point (width, radius), and sweeps back to the top
            // point (width minus radius, 0), closing the same kind of piece.
            topRightPath
                    .arcTo(new RectF(width - 2 * topRightRadius, 0, width, 0 + 2 * topRightRadius),
                            0, -90);
            topRightPath.close();
            canvas.drawPath(topRightPath, cornerPaint);
        }

        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path bottomLeftPath = new Path();
            bottomLeftPath.moveTo(0, height - bottomLeftRadius);
            bottomLeftPath.lineTo(0, height);
            bottomLeftPath.lineTo(bottomLeftRadius, height);
            // The arc starts at 90 degrees, the bottom point (radius, height), and sweeps to 180
            // degrees, the left point (0, height minus radius).
            bottomLeftPath.arcTo(new RectF(0, height - 2 * bottomLeftRadius, 0 + 2 * bottomLeftRadius,
                    height), 90, 90);
            bottomLeftPath.close();
            canvas.drawPath(bottomLeftPath, cornerPaint);
        }

        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path bottomRightPath = new Path();
            bottomRightPath.moveTo(width - bottomRightRadius, height);
            bottomRightPath.lineTo(width, height);
            bottomRightPath.lineTo(width, height - bottomRightRadius);
            // The arc starts at 0 degrees, the point (width, height minus radius), and sweeps 90
            // to the bottom point (width minus radius, height).
            bottomRightPath
                    .arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius,
                            width, height), 0, 90);
            bottomRightPath.close();
            canvas.drawPath(bottomRightPath, cornerPaint);
        }

        // Restoring composites the trimmed layer onto the real canvas.
        canvas.restore();
    }
}
