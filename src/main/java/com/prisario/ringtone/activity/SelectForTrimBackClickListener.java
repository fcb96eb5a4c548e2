/*
 * Click listener that hands a view click to AudioSelectForTrimActivity's onBackPressed, so the
 * click acts like pressing back on that screen.
 */
package com.prisario.ringtone.activity;

import android.view.View;

final class SelectForTrimBackClickListener implements View.OnClickListener {
    final AudioSelectForTrimActivity activity;

    SelectForTrimBackClickListener(AudioSelectForTrimActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
