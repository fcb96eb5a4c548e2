/*
 * One-shot layout listener that narrows AudioPreviewActivity's title text. It acts only when the
 * text is wider than the title layout minus a d(35) margin.
 */
package com.prisario.ringtone.activity;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class PreviewWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AudioPreviewActivity activity;

    PreviewWidthLayoutListener(AudioPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        AudioPreviewActivity activity = this.activity;
        // Removing itself first limits the check to the first layout pass, so the setLayoutParams
        // call below cannot start it again.
        activity.titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int maxWidth = activity.titleLayout.getWidth() - androidx.core.view.f0_2.d(activity, 35.0F);
        // Text that already fits keeps its layout params unchanged.
        if (activity.titleText.getWidth() > maxWidth) {
            ViewGroup.LayoutParams layoutParams = activity.titleText.getLayoutParams();
            layoutParams.width = maxWidth;
            activity.titleText.setLayoutParams(layoutParams);
        }
    }
}
