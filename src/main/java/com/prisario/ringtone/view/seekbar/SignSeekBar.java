/*
 * Draws the current progress in a rounded sign above the thumb while a drag is under way, and
 * forwards every change to one SignSeekBarListener. The bar is its own platform change listener.
 * The tracking flag, set when a drag starts and cleared when it stops, is the only state shared
 * with onDraw. The constructor widens the top padding so the sign fits inside the view.
 */
package com.prisario.ringtone.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that shows its value in a small sign above the thumb while it is dragged. Changes,
 * from the user or from code, go to one SignSeekBarListener.
 */
public class SignSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF signRect = new RectF();
    private final Rect textBounds = new Rect();
    private SignSeekBarListener listener;
    private boolean tracking;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SignSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        this.signPaint.setColor(0xFF3D7CFF);
        this.textPaint.setColor(0xFFFFFFFF);
        this.textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        super.setOnSeekBarChangeListener(this);
        // Room above the bar for the sign.
        if (getPaddingTop() < 24 * density) {
            // At density 2 the top padding becomes at least 48 px.
            setPadding(getPaddingLeft(), (int) (24 * density), getPaddingRight(), getPaddingBottom());
        }
    }

    /** Sets a fractional position, rounded to the nearest step. */
    public void setProgress(float progress) {
        // Half rounds up: 2.5 becomes 3 and 2.4 becomes 2.
        setProgress(Math.round(progress));
    }

    public void setOnSeekListener(SignSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.listener != null) {
            // fromUser is dropped, so the listener cannot tell a drag from a change made in code.
            this.listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.tracking = true;
        // Redraws at once so the sign appears without waiting for a progress change.
        invalidate();
        if (this.listener != null) {
            this.listener.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.tracking = false;
        invalidate();
        if (this.listener != null) {
            this.listener.onStopTrackingTouch();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A maximum of zero would divide by zero below.
        if (!this.tracking || getMax() <= 0) {
            return;
        }
        String text = String.valueOf(getProgress());
        float density = getResources().getDisplayMetrics().density;
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // A width of 400 with 20 px padding on each side leaves 360, so progress 25 of 100 gives x
        // = 20 + 90 = 110.
        float x = getPaddingLeft() + available * getProgress() / (float) getMax();
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        float halfWidth = this.textBounds.width() / 2f + 6 * density;
        float bottom = getPaddingTop() - 2 * density;
        // The sign ends 2 dp above the padding edge, is 6 dp wider than the text on each side and
        // 8 dp taller than it.
        this.signRect.set(x - halfWidth, bottom - this.textBounds.height() - 8 * density, x + halfWidth, bottom);
        canvas.drawRoundRect(this.signRect, 4 * density, 4 * density, this.signPaint);
        canvas.drawText(text, x, bottom - 4 * density, this.textPaint);
    }
}
