/*
 * Click listener that sends a tap on its view to the trim activity's onBackPressed, the same path
 * as pressing Back.
 */
package com.prisario.ringtone.activity;

import android.view.View;

final class AudioTrimBackClickListener implements View.OnClickListener {
    final AudioTrimActivity activity;

    AudioTrimBackClickListener(AudioTrimActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
