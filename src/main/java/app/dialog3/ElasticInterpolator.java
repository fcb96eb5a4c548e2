package app.dialog3;

import android.view.animation.Interpolator;

/**
 * An elastic ease-out: overshoots the end and settles with a damped wobble.
 */
public final class ElasticInterpolator implements Interpolator {
    private static final float PERIOD = 0.4f;

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - PERIOD / 4) * (2 * Math.PI) / PERIOD) + 1);
    }
}
