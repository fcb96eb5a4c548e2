package app.dialog3;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * The intro pop of one star (or of the dot): a scale from half size to full with a small
 * overshoot. The view is shown as selected while it runs.
 */
final class StarAnimator implements Runnable {
    final StarRatingController controller;
    final View view;

    StarAnimator(StarRatingController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view == null) {
            return;
        }
        Animation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300L);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setAnimationListener(new DotAnimationListener(this));
        this.view.startAnimation(animation);
    }
}
