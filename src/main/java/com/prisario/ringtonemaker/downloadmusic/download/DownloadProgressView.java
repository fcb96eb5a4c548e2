/*
 * Draws a round download control whose look depends on progressState. State 0 is a filled theme
 * circle with a white down arrow, states 1 and 2 are a translucent pie wedge plus outline ring for
 * zero or the current progress, and state 3 draws nothing. onSizeChanged must run before the ring
 * states look right, since it sets the arc bounds and stroke width that onDraw relies on.
 */
package com.prisario.ringtonemaker.downloadmusic.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tool.music.ringtonemaker.R;

public class DownloadProgressView extends View {
    private Paint paint;
    private Paint textPaint;
    private int progressState = 0; // 0: download icon, 1: empty ring, 2: progress ring, 3: nothing drawn
    /**
     * Fraction from 0 to 1; in state 2 onDraw turns it into a sweep of progress × 360 degrees.
     */
    private float progress = 0.0f;
    private int iconColor = 0xffffffff;
    private int themeColor;
    private float strokeWidth;

    private RectF arcBounds;


    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        invalidate();

        // The theme color is read once at construction; arcBounds stays empty until onSizeChanged
        // sizes it.
        themeColor = context.getResources().getColor(R.color.this_blue);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 == progressState) {
            // do not draw
        } else {
            // FILL is reset on every draw because drawProgressArc leaves the paint in STROKE
            // style.
            paint.setStyle(Paint.Style.FILL);
            if (0 == progressState) {
                paint.setColor(themeColor);
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f, paint);

                paint.setColor(iconColor);
                paint.setStrokeWidth(strokeWidth);

                float cx = getWidth() / 2.0f;
                // The arrow is sized from the height. With height 100, r = 40, so the shaft runs
                // from y 30 to 70 and the two arms end 20 px left and right at y 50.
                float r = getHeight() * 0.4f;

                float sy = (getHeight() - r) / 2.0f;
                float ey = (getHeight() + r) / 2.0f;

                canvas.drawLine(cx, sy, cx, ey, paint);
                canvas.drawLine(cx, ey, cx - r / 2.0f, ey - r / 2.0f, paint);
                canvas.drawLine(cx, ey, cx + r / 2.0f, ey - r / 2.0f, paint);
            } else if (1 == progressState) {
                drawProgressArc(canvas, 0.0f);
            } else if (2 == progressState) {
                drawProgressArc(canvas, progress);
            }
        }
    }


    private void drawProgressArc(Canvas canvas, float progress) {
        paint.setColor(themeColor);
        // The wedge is drawn at alpha 178 of 255, and full alpha is restored for the ring.
        // Sweeping from 270 degrees starts at the top, so progress 0.25 fills a 90 degree quarter
        // clockwise.
        paint.setAlpha(178);
        canvas.drawArc(arcBounds, 270.0f, progress * 360.0f, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(255);
        // The radius is inset by half the stroke so the ring stays inside the view's width.
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f - strokeWidth / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int wp, int hp) {
        // The bounds are the largest centered square inside the padding. For example, w 120, h 100
        // and no padding give size 100 and bounds (10, 0, 110, 100).
        int size = Math.min(w - this.getPaddingLeft() - this.getPaddingRight(), h - this.getPaddingTop() - this.getPaddingBottom());
        arcBounds.set((w - size) / 2.0f, (h - size) / 2.0f, (w + size) / 2.0f, (h + size) / 2.0f);

        // Stroke width scales with width only, e.g. 10 px for a 120 px wide view.
        this.strokeWidth = w / 12.0f;
    }
}
