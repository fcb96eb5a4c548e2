/*
 * Moves the merge screen's bottom layout with the soft keyboard. While the keyboard is shown, a
 * bottom margin lifts the layout above it. When the keyboard hides, the margin goes back to zero.
 */
package com.prisario.ringtone.activity;

import android.widget.LinearLayout;

import app.ringtone.util.KeyboardVisibilityListener;
import app.ringtone.util.RingtoneUtils;
import app.util.AppUtils;

import tool.music.ringtonemaker.R;

final class AudioMergeSlideListener implements KeyboardVisibilityListener {
    final AudioMergeActivity2 activity;

    AudioMergeSlideListener(AudioMergeActivity2 audioMergeActivity) {
        this.activity = audioMergeActivity;
    }

    @Override 
    public final void onKeyboardShown(int keyboardHeight) {
        AudioMergeActivity2 audioMergeActivity = this.activity;
        // Keep the bottom layout above the keyboard
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioMergeActivity.bottomLayout.getLayoutParams();
        // The margin is the keyboard height minus the status bar, navigation bar and banner
        // heights. For example, an 800 px keyboard with a 60 px status bar, a 120 px navigation
        // bar and a 150 px banner gives a 470 px margin.
        layoutParams.bottomMargin = keyboardHeight - AppUtils.getStatusBarHeight(audioMergeActivity) - RingtoneUtils.getNavigationBarHeight(audioMergeActivity) - audioMergeActivity.findViewById(R.id.main_adv_banner_layout).getHeight();
        audioMergeActivity.bottomLayout.setLayoutParams(layoutParams);
    }

    @Override 
    public final void onKeyboardHidden() {
        AudioMergeActivity2 audioMergeActivity = this.activity;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioMergeActivity.bottomLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        audioMergeActivity.bottomLayout.setLayoutParams(layoutParams);
    }
}
