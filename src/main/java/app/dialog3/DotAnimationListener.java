/*
 * Listener for a star's entrance animation. It marks the animated view selected while it runs and
 * deselects it at the end. When the view with id 4 finishes (StarRatingController gives each star
 * its index as id, so this is the fifth star), it starts the dot view pulsing without end.
 */
package app.dialog3;

import app.util.NoOpAnimationListener;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class DotAnimationListener extends NoOpAnimationListener {
    final StarAnimator owner;

    @Override
    public void onAnimationEnd(Animation animation) {
        StarAnimator animator = this.owner;
        animator.view.setSelected(false);
        if (animator.view.getId() == 4) {
            View dotView = animator.controller.dotView;

            Animation scaleAnim = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);

            // A repeat count of -1 is Animation.INFINITE, and REVERSE makes the dot shrink to 80%
            // and grow back, each half taking 300 ms.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            scaleAnim.setDuration(300L);
            scaleAnim.setInterpolator(new AccelerateInterpolator());

            dotView.startAnimation(scaleAnim);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.view.setSelected(true);
    }

    DotAnimationListener(StarAnimator owner) {
        this.owner = owner;
    }
}
