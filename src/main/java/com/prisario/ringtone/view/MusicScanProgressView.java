/*
 * Shows scan state on a dial with three states. start() posts a runnable that turns the angle by 6
 * degrees and re-posts itself every 16ms while the state is scanning. complete() and reset()
 * change the state and cancel any queued step. Detaching cancels the loop, and attaching resumes
 * it if a scan is still marked as running. onDraw fits a circle into the square centred in the
 * padded area and draws the ring for the current state.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan screen's dial: an arc that turns while the library is scanned, a full ring once the
 * scan is complete and an empty track when reset.
 */
public class MusicScanProgressView extends View {
    /**
     * STATE_IDLE draws only the track, STATE_SCANNING adds a turning quarter arc, and
     * STATE_COMPLETE draws a full ring.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_COMPLETE = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = STATE_IDLE;
    private float angle;
    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if the state changed after this step was queued.
            if (state != STATE_SCANNING) {
                return;
            }
            // 6 degrees per 16ms step is one turn every 60 steps, about once a second; the modulo
            // keeps the angle within 0 to 360.
            angle = (angle + 6f) % 360f;
            invalidate();
            postDelayed(this, 16L);
        }
    };

    public MusicScanProgressView(Context context) {
        this(context, null);
    }

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(stroke);
        this.trackPaint.setColor(0x33FFFFFF);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(stroke);
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.arcPaint.setColor(0xFF3D7CFF);
    }

    public void start() {
        // Calling start while already scanning would add a second chain and double the spin speed.
        if (this.state == STATE_SCANNING) {
            return;
        }
        this.state = STATE_SCANNING;
        // Removing first ensures only one step is ever queued.
        removeCallbacks(this.spin);
        post(this.spin);
    }

    public void complete() {
        this.state = STATE_COMPLETE;
        removeCallbacks(this.spin);
        invalidate();
    }

    public void reset() {
        this.state = STATE_IDLE;
        // Resetting the angle makes the next scan start its arc at the top.
        this.angle = 0f;
        removeCallbacks(this.spin);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the queued step while the state stayed scanning, so the loop is
        // restarted here.
        if (this.state == STATE_SCANNING) {
            removeCallbacks(this.spin);
            post(this.spin);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this.spin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = this.arcPaint.getStrokeWidth() / 2f;
        // For a 200x120 view with no padding and an 8px stroke: size is 120, the centre is (100,
        // 60) and the radius is 56.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - inset;
        // When the view is too small for the stroke, nothing is drawn.
        if (radius <= 0) {
            return;
        }
        this.bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(this.bounds, this.trackPaint);
        if (this.state == STATE_SCANNING) {
            // The -90 offset makes angle 0 start at twelve o'clock, and the 90-degree sweep is a
            // quarter of the ring.
            canvas.drawArc(this.bounds, this.angle - 90f, 90f, false, this.arcPaint);
        } else if (this.state == STATE_COMPLETE) {
            canvas.drawOval(this.bounds, this.arcPaint);
        }
    }
}
