/*
 * Completes the select-video add animation through finishAddAnimation when the animation ends or
 * is cancelled, so the cleanup also runs for an interrupted animation. Start and repeat events are
 * ignored.
 */
package com.prisario.ringtone.activity;

import android.animation.Animator;

final class SelectVideoAnimatorListener implements Animator.AnimatorListener {
    final SelectVideoActivity activity;

    SelectVideoAnimatorListener(SelectVideoActivity selectVideoActivity) {
        this.activity = selectVideoActivity;
    }

    @Override 
    public final void onAnimationCancel(Animator animator) {
        this.activity.finishAddAnimation(animator);
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        this.activity.finishAddAnimation(animator);
    }

    @Override 
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override 
    public final void onAnimationStart(Animator animator) {
    }
}
