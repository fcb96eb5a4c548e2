/*
 * Keyboard visibility callback for AudioMixActivity. While the keyboard is shown, it pulls
 * bottomView up with a negative top margin, and it resets the margin to 0 when the keyboard hides.
 * The shift comes from the screen positions of topView and middleView and the height passed to
 * onKeyboardShown.
 */
package com.prisario.ringtone.activity;

import android.view.View;
import android.widget.LinearLayout;

import app.ringtone.util.KeyboardVisibilityListener;
import app.ringtone.util.RingtoneUtils;
import app.util.AppUtils;

final class KeyboardHeightListener implements KeyboardVisibilityListener {
    final AudioMixActivity activity;
    final View topView;
    final View middleView;
    final View bottomView;

    KeyboardHeightListener(AudioMixActivity audioMixActivity, View view, View view2, View view3) {
        this.activity = audioMixActivity;
        this.topView = view;
        this.middleView = view2;
        this.bottomView = view3;
    }

    @Override
    public final void onKeyboardHidden() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomView.getLayoutParams();
        layoutParams.topMargin = 0;
        this.bottomView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onKeyboardShown(int i7) {
        int[] iArr = new int[2];
        int[] iArr2 = new int[2];
        this.topView.getLocationOnScreen(iArr);
        this.middleView.getLocationOnScreen(iArr2);
        // Gap in screen pixels between the bottom edge of middleView and the top edge of topView.
        int height = (iArr[1] - iArr2[1]) - this.middleView.getHeight();
        int statusBarHeight = (i7 - AppUtils.getStatusBarHeight(this.activity)) - RingtoneUtils.getNavigationBarHeight(this.activity);
        int height2 = this.topView.getHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomView.getLayoutParams();
        // Example: i7 = 1000, a status bar of 60 and a navigation bar of 100 give 840; minus a
        // topView height of 300, that gives 540. With a gap of 200, topMargin becomes -(540 - 200)
        // = -340. When i8 does not exceed the gap, the margin keeps its current value.
        int i8 = statusBarHeight - height2;
        // Shift the bottom view up when the keyboard would cover it
        if (i8 > height) {
            layoutParams.topMargin = -(i8 - height);
        }
        this.bottomView.setLayoutParams(layoutParams);
    }
}
