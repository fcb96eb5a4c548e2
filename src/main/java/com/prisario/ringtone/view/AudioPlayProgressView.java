/*
 * Draws a progress ring: a faint full circle as the track, and a blue arc starting at twelve
 * o'clock and going clockwise, whose sweep is the played share. setProgress stores the duration
 * and then sets the position. updateProgress moves only the position, so it can be called on every
 * playback tick once the duration is known. Both clamp the stored values and request a redraw, and
 * onDraw reads max and progress.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the play button of an online row: the arc covers the share of the audio played.
 */
public class AudioPlayProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max;
    private int progress;

    public AudioPlayProgressView(Context context) {
        this(context, null);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2dp turned into pixels; at density 3 it is 6px wide.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(stroke);
        this.trackPaint.setColor(0x33000000);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(stroke);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint.setColor(0xFF3D7CFF);
    }

    /** duration and position in milliseconds. */
    public void setProgress(int duration, int position) {
        this.max = Math.max(0, duration);
        updateProgress(position);
    }

    public void updateProgress(int position) {
        // The position is clamped to at least 0, and to at most max once max is known. With max
        // 30000 a position of 31000 becomes 30000; with max 0 only the lower bound applies.
        this.progress = Math.max(0, this.max > 0 ? Math.min(position, this.max) : position);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the padded
        // area instead of being clipped.
        float inset = this.progressPaint.getStrokeWidth() / 2f;
        this.bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(this.bounds, this.trackPaint);
        // With max 0 no arc is drawn, which also avoids dividing by zero. For progress 7500 of max
        // 30000 the sweep is 90 degrees, from -90 (the top) to 0.
        if (this.max > 0 && this.progress > 0) {
            canvas.drawArc(this.bounds, -90f, 360f * this.progress / this.max, false, this.progressPaint);
        }
    }
}
