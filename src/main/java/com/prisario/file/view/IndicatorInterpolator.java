package com.prisario.file.view;

import android.animation.TimeInterpolator;

/**
 * Runs an indicator animation backwards: the dot that loses the selection shrinks along the same
 * curve the selected one grows.
 */
final class IndicatorInterpolator implements TimeInterpolator {
    IndicatorInterpolator(CircleIndicator indicator, Object unused) {
    }

    @Override
    public float getInterpolation(float input) {
        return Math.abs(1.0f - input);
    }
}
