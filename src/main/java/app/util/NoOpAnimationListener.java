/*
 * Empty AnimationListener so subclasses override only the callbacks they need; onAnimationRepeat
 * is final and cannot be overridden.
 */
package app.util;

import android.view.animation.Animation;

public class NoOpAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
