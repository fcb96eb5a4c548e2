/*
 * Animator listener that loops an animation set of the MergePopWindow. Each time the set ends it
 * starts again with its original start delay, but only while the window is showing, so the loop
 * stops once the window is hidden.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Replays an image animation of the overlay while the overlay shows, keeping its start delay.
 */
final class MergePopWindow$2 implements Animator.AnimatorListener {
    final MergePopWindow window;
    final AnimatorSet set;
    final long startDelay;

    MergePopWindow$2(MergePopWindow window, AnimatorSet set, long startDelay) {
        this.window = window;
        this.set = set;
        this.startDelay = startDelay;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (window.isShowing()) {
            // The delay is set again before each restart so every round waits the same time.
            set.setStartDelay(startDelay);
            set.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
