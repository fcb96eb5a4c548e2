/*
 * Draws a three-bar "now playing" indicator. start and stop are aliases for startAnim and
 * stopAnim. While animating, a runnable advances each bar's phase at its own speed every 60ms and
 * re-posts itself. onDraw turns each phase into a height with a triangle wave, and when stopped it
 * draws the bars at fixed, rising heights. Detaching cancels the queued frame, and attaching
 * restarts it if animation was on.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a list row: three bars that bounce while playing and stand still at
 * rest heights when stopped.
 */
public class SimplePlayImage extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 60L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Staggered starting phases keep the bars out of step with each other.
     */
    private final float[] phases = {0f, 0.35f, 0.7f};
    private boolean animating;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            for (int i = 0; i < BAR_COUNT; i++) {
                // Per-frame speeds are 0.08, 0.10 and 0.12 for the three bars, each wrapping at 1.
                phases[i] = (phases[i] + 0.08f + i * 0.02f) % 1f;
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public SimplePlayImage(Context context) {
        this(context, null);
    }

    public SimplePlayImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(0xFF3D7CFF);
    }

    public void start() {
        startAnim();
    }

    public void stop() {
        stopAnim();
    }

    public void startAnim() {
        // Returning early avoids a second frame chain, which would speed the bars up.
        if (this.animating) {
            return;
        }
        this.animating = true;
        removeCallbacks(this.frame);
        post(this.frame);
    }

    public void stopAnim() {
        this.animating = false;
        removeCallbacks(this.frame);
        // The redraw drops the bars to their rest heights right away.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this.frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the queued frame, so an animation that is still on is resumed here.
        if (this.animating) {
            post(this.frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: three bars, two gaps of half a bar.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        // For a content width of 40, each bar is 40 / 4 = 10 wide, with 5px gaps.
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (this.animating) {
                // A triangle wave between 20% and 100% of the height.
                float p = this.phases[i];
                // A phase of 0.25 gives 0.2 + 0.8 × 0.5 = 0.6, and a phase of 0.5 gives the full
                // height of 1.0.
                level = 0.2f + 0.8f * (p < 0.5f ? p * 2f : (1f - p) * 2f);
            } else {
                // At rest the bars stand at 40%, 60% and 80% of the height.
                level = 0.4f + 0.2f * i;
            }
            // Each bar starts 1.5 bar widths after the previous one: 0, 15 and 30 when the bar
            // width is 10.
            float x = left + i * barWidth * 1.5f;
            // Bars grow upward from the bottom, so a higher level means a higher top edge.
            float barTop = top + height * (1f - level);
            canvas.drawRect(x, barTop, x + barWidth, top + height, this.paint);
        }
    }
}
