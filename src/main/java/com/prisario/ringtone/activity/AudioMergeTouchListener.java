/*
 * When a finger lifts from the title field, all of the title text is selected so that typing
 * replaces it.
 */
package com.prisario.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

final class AudioMergeTouchListener implements View.OnTouchListener {
    final AudioMergeActivity2 activity;

    AudioMergeTouchListener(AudioMergeActivity2 audioMergeActivity) {
        this.activity = audioMergeActivity;
    }

    @Override 
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            AudioMergeActivity2 audioMergeActivity = this.activity;
            audioMergeActivity.titleEdit.setSelectAllOnFocus(true);
            audioMergeActivity.titleEdit.selectAll();
        }
        // Returning false leaves the event unconsumed, so normal focus and cursor handling still
        // run.
        return false;
    }
}
