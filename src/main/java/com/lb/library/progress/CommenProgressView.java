/*
 * Spins the image about its centre for as long as it is attached to a window. The animation is
 * built from the current settings on each attach and cleared on detach. Changes made through c, d
 * or e therefore show only from the next attach on.
 */
package com.lb.library.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that spins while attached: c = duration of one turn (ms), d = interpolator,
 * e = style (1 turns on, 2 swings back and forth).
 */
public class CommenProgressView extends AppCompatImageView {
    private int duration = 800;
    private Interpolator interpolator;
    private int style = 1;

    public CommenProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void c(int duration) {
        // A zero or negative duration falls back to 800 ms, so c(0) gives the same turn speed as
        // c(800).
        this.duration = duration > 0 ? duration : 800;
    }

    public final void d(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public final void e(int style) {
        this.style = style;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both pivots are half of the view's own size, which places the axis at its centre.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        // With style 2 a turn runs from 0 to 360 and the next runs back from 360 to 0. Any other
        // style value restarts at 0 on every turn.
        animation.setRepeatMode(style == 2 ? Animation.REVERSE : Animation.RESTART);
        // When d was never given an interpolator, the animation keeps its own default.
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation when the view leaves the window.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
