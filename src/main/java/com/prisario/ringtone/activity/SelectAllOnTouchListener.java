/*
 * Touch listener for AudioMixActivity's title field that selects all of the field's text when the
 * finger lifts.
 */
package com.prisario.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

final class SelectAllOnTouchListener implements View.OnTouchListener {
    final AudioMixActivity activity;

    SelectAllOnTouchListener(AudioMixActivity audioMixActivity) {
        this.activity = audioMixActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP (1) acts. Every event returns false, so the field still handles the touch
        // itself, including focus and cursor.
        if (motionEvent.getAction() != 1) {
            return false;
        }
        AudioMixActivity audioMixActivity = this.activity;
        audioMixActivity.titleView.setSelectAllOnFocus(true);
        audioMixActivity.titleView.selectAll();
        return false;
    }
}
