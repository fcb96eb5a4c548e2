/*
 * Draws a circular download button whose look depends on a state field: a filled circle with a
 * white downward arrow when idle, a translucent pie wedge inside an opaque ring when stopped or
 * downloading, and nothing once finished. onSizeChanged computes the square arc bounds and stroke
 * width, which onDraw and drawProgress then read. One shared Paint has its style, color, alpha and
 * width reset before each shape.
 */
package com.prisario.ringtone.downloadmusic.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tool.music.ringtonemaker.R;

public class DownloadProgressView extends View {
    private static final int IDLE = 0;
    private static final int STOPPED = 1;
    private static final int DOWNLOADING = 2;
    private static final int FINISHED = 3;
    private int state = IDLE;
    private float progress = 0.0f;
    private Paint paint;
    private RectF arcBounds;
    private float strokeWidth;
    private int themeColor;
    private int iconColor = Color.WHITE;
    private Paint textPaint;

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
        themeColor = context.getResources().getColor(R.color.this_blue);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The finished state draws nothing, so the view is fully transparent.
        if (FINISHED == state) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (state == IDLE) {
            // Filled circle with a downward arrow
            paint.setColor(themeColor);
            // The radius comes from the width alone, so the circle spans the full width whatever
            // the height is.
            float radius = getWidth() / 2.0f;
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, paint);
            paint.setColor(iconColor);
            paint.setStrokeWidth(strokeWidth);
            // The arrow spans 40% of the height. For example, a height of 100 gives a shaft from y
            // 30 to 70, with two 45-degree heads running back up to y 50, 20 pixels either side.
            float height = getHeight() * 0.4f;
            float startX = getWidth() / 2.0f;
            float startY = (getHeight() - height) / 2.0f;
            float stopY = (getHeight() + height) / 2.0f;
            canvas.drawLine(startX, startY, startX, stopY, paint);
            canvas.drawLine(startX, stopY, startX - height / 2, stopY - height / 2, paint);
            canvas.drawLine(startX, stopY, startX + height / 2, stopY - height / 2, paint);
        } else if (state == STOPPED || state == DOWNLOADING) {
            // The stopped state draws an empty wedge, but the ring still appears.
            float percent = state == STOPPED ? 0 : progress;
            drawProgress(canvas, percent);
        }
    }

    private void drawProgress(Canvas canvas, float percent) {
        paint.setColor(themeColor);
        // An alpha of 178 out of 255 makes the wedge about 70% opaque. The wedge starts at 270
        // degrees (the top) and sweeps clockwise, so a percent of 0.25 reaches the three o'clock
        // position.
        paint.setAlpha(178);
        canvas.drawArc(arcBounds, 270, 360 * percent, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(255);
        // The ring radius is inset by half the stroke so the stroke stays inside the view's edge.
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f - strokeWidth / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bounds use the smaller padded side, centered. For example, w=120 and h=100 with no
        // padding give a diameter of 100, bounds of (10,0,110,100) and a stroke of 10.
        int diameter = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        arcBounds.set((w - diameter) / 2.0f, (h - diameter) / 2.0f, (w + diameter) / 2.0f, (h + diameter) / 2.0f);
        strokeWidth = w / 12.0f;
    }
}
