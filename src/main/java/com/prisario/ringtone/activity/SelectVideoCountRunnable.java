/*
 * Shows a selection count on the select-video screen and enables the next button only when the
 * count is not zero. For example, 0 shows "0" with next disabled, and 3 shows "3" with next
 * enabled.
 */
package com.prisario.ringtone.activity;

import android.widget.TextView;

final class SelectVideoCountRunnable implements Runnable {
    final SelectVideoActivity activity;
    final int count;

    SelectVideoCountRunnable(SelectVideoActivity selectVideoActivity, int i) {
        this.activity = selectVideoActivity;
        this.count = i;
    }

    @Override 
    public final void run() {
        SelectVideoActivity selectVideoActivity = this.activity;
        TextView textView = selectVideoActivity.numText;
        int i = this.count;
        textView.setText(String.valueOf(i));
        selectVideoActivity.nextButton.setEnabled(i != 0);
    }
}
