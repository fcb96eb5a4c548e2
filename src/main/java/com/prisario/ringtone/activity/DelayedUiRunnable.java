/*
 * Runnable posted by three activities, with type choosing the work. Type 0 caps
 * AudioSelectActivity's title width from the title layout's left edge and the screen width. Type 1
 * advances RecordActivity's duration display. Any other type closes VideoToMp3ActivityEx's merge
 * popup and shows a save-success toast.
 */
package com.prisario.ringtone.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.ffmpegtrimlib.view.TrimActivity;

import app.ringtone.util.RingtoneUtils;
import app.util.AppUtils;
import app.util.ToastUtil;

import tool.music.ringtonemaker.R;

final class DelayedUiRunnable implements Runnable {
    public final int type;
    final AppCompatActivity activity;

    @Override
    public final void run() {
        AppCompatActivity activity = this.activity;
        switch (this.type) {
            case 0:
                AudioSelectActivity selectActivity = (AudioSelectActivity) activity;
                int left = selectActivity.titleLayout.getLeft();
                // A left edge of 0 or less skips the update entirely.
                if (left > 0) {
                    // maxWidth is the screen width minus the left edge minus two d(40) amounts.
                    int maxWidth = AppUtils.getDisplayMetrics(selectActivity).widthPixels - left - androidx.core.view.f0_2.d(selectActivity, 40.0F) * 2;
                    // The title only gets a limit when removing a further d(70) still leaves a
                    // positive width.
                    if (maxWidth - androidx.core.view.f0_2.d(selectActivity, 70.0F) > 0) {
                        selectActivity.titleView.setMaxWidth(maxWidth - androidx.core.view.f0_2.d(selectActivity, 70.0F));
                    }
                }
                return;
            case 1:
                // Advances the displayed time in 10 ms steps, at most ten times
                RecordActivity recordActivity = (RecordActivity) activity;
                // The task reposts itself, so the chain stops once elapsedTicks reaches 10 or
                // recording turns false.
                if (recordActivity.elapsedTicks < 10 && recordActivity.recording) {
                    // elapsedMillis grows before formatting. The first run shows 10 ms more than
                    // before, and the tenth run shows 100 ms more.
                    String formatted = RingtoneUtils.formatDurationHms(recordActivity.elapsedMillis += 10);
                    recordActivity.durationView.setText(formatted);
                    recordActivity.elapsedTicks++;
                    recordActivity.handler.postDelayed(this, 10L);
                }
                return;
            default:
                // The activity must be a VideoToMp3ActivityEx for every type other than 0 and 1.
                TrimActivity trimActivity = (VideoToMp3ActivityEx) activity;
                trimActivity.dismissMergePopWindow();
                ToastUtil.showToast(trimActivity, R.string.save_success);
                return;
        }
    }

    public DelayedUiRunnable(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
