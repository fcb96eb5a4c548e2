/*
 * Maps between positions in [0, max] and x pixels on a track inset by the thumb radius, and draws
 * the track, the played fill and a round thumb. Touches turn the finger's x into a position that
 * is stored through setProgress, which clamps it and redraws. Subclasses hook in through
 * onSeekStarted, onSeekFinished and drawTrack, and read getCurrentPosition after the finger is
 * lifted.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar over a time range in milliseconds: a track, the played part and a round
 * thumb. Dragging moves the thumb; the new position is reported when the finger is lifted.
 */
public class SeekBar extends View {
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float trackHeight;
    protected final float thumbRadius;
    private int max = 100;
    private int progress;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.trackHeight = 3 * density;
        this.thumbRadius = 7 * density;
        this.trackPaint.setColor(0x33000000);
        this.progressPaint.setColor(0xFF3D7CFF);
        this.thumbPaint.setColor(0xFF3D7CFF);
    }

    public int getMax() {
        return this.max;
    }

    public void setMax(int max) {
        // A negative maximum becomes 0, and a progress above the new maximum is pulled down to it.
        this.max = Math.max(0, max);
        if (this.progress > this.max) {
            this.progress = this.max;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    /** The position under the thumb, in the same unit as the maximum (milliseconds). */
    public int getCurrentPosition() {
        return this.progress;
    }

    protected float trackLeft() {
        // Insetting both ends by the thumb radius keeps the circle inside the padding when it sits
        // at 0 or at max.
        return getPaddingLeft() + this.thumbRadius;
    }

    protected float trackRight() {
        return getWidth() - getPaddingRight() - this.thumbRadius;
    }

    protected float positionToX(int position) {
        float left = trackLeft();
        float width = trackRight() - left;
        // Example at density 2 with no padding and a view width of 228: left is 14, right is 214
        // and the track width is 200, so position 250 of max 1000 gives x = 14 + 200 * 250 / 1000
        // = 64. A zero maximum puts the thumb at the left end instead of dividing by zero.
        return this.max <= 0 ? left : left + width * position / this.max;
    }

    private int xToPosition(float x) {
        float left = trackLeft();
        float width = trackRight() - left;
        // Before layout the width is 0 and the track has no length, so every touch maps to 0.
        if (width <= 0) {
            return 0;
        }
        // A finger past either end gives 0 or max. With the numbers above, x = 64 gives a fraction
        // of 0.25 and Math.round(0.25 * 1000) = 250.
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        return Math.round(fraction * this.max);
    }

    /** Called when the user starts dragging the thumb. */
    protected void onSeekStarted() {
    }

    /** Called when the user lifts the finger; getCurrentPosition() is the chosen position. */
    protected void onSeekFinished() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the thumb is grabbed.
                // Returning true here is what keeps the later MOVE and UP events coming to this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                onSeekStarted();
                setProgress(xToPosition(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(xToPosition(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(xToPosition(event.getX()));
                setPressed(false);
                onSeekFinished();
                return true;
            // A cancelled gesture only clears the pressed look: the dragged position stays and
            // onSeekFinished is not called.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for the thumb's diameter plus the vertical padding, and resolveSize lets
        // an exact or smaller parent size win.
        int desired = (int) (this.thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = this.trackHeight / 2f;
        float left = trackLeft();
        float right = trackRight();
        drawTrack(canvas, left, right, cy - half, cy + half);
        float x = positionToX(this.progress);
        canvas.drawRect(left, cy - half, x, cy + half, this.progressPaint);
        canvas.drawCircle(x, cy, isPressed() ? this.thumbRadius * 1.2f : this.thumbRadius, this.thumbPaint);
    }

    protected void drawTrack(Canvas canvas, float left, float right, float top, float bottom) {
        canvas.drawRect(left, top, right, bottom, this.trackPaint);
    }
}
