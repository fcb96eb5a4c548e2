/*
 * Full-screen guide overlay that draws a rounded highlight around one music item view and animates
 * a gesture hand; a click anywhere on the view closes it through goBack when allowClick permits.
 * onStart builds and starts the animation only when none exists, and onStop cancels it and clears
 * the field, so each return to the foreground replays it from the start.
 */
package app.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.ringtone.view.MainGuideBgFrameLayout;

import app.ui.ThemeAwareFragment;
import app.util.StatusBarUtils;

import tool.music.ringtonemaker.R;

public class PlayGuideFragment extends ThemeAwareFragment implements View.OnClickListener {
    private AnimatorSet animatorSet;
    private ImageView gestureImage;

    @Override
    public final void onClick(View view) {
        if (com.airbnb.lottie.CommonHelpers.allowClick()) {
            goBack();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        float offset = androidx.core.view.f0_2.d(this.activity, 30.0f);
        if (this.animatorSet == null) {
            this.animatorSet = new AnimatorSet();
            // Both translations move the hand up and to the left by the same offset over 1000 ms,
            // running together.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.gestureImage, "translationX", new float[]{0.0f, -offset});
            ofFloat.setDuration(1000);
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.gestureImage, "translationY", new float[]{0.0f, -offset});
            ofFloat2.setDuration(1000);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.gestureImage, "alpha", new float[]{0.0f, 1.0f});
            animator.setDuration(700);
            // Repeat count 4 with repeat mode 2 (reverse) gives five 700 ms fade passes, in, out,
            // in, out, in, about 3.5 s, ending fully visible.
            animator.setRepeatCount(4);
            animator.setRepeatMode(2);
            // The fade starts only after both translations have finished.
            this.animatorSet.play(ofFloat).with(ofFloat2).before(animator);
            this.animatorSet.start();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.animatorSet != null) {
            // Cancelling stops a half-finished animation while the fragment is stopped, and
            // clearing the field lets onStart build a fresh one.
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_play_guide;
    }

    @Override
    protected final void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtils.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        view.setOnClickListener(this);
        MainGuideBgFrameLayout mainGuideBgFrameLayout = (MainGuideBgFrameLayout) view.findViewById(R.id.root);
        mainGuideBgFrameLayout.setBackgroundColor(-939524096);
        mainGuideBgFrameLayout.setRadius(androidx.core.view.f0_2.d(this.activity, 8.0f));
        mainGuideBgFrameLayout.setTargetView(view.findViewById(R.id.music_item_view_by));
        this.gestureImage = (ImageView) view.findViewById(R.id.gesture_image);
    }
}
