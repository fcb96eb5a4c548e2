package com.prisario.ringtone.activity;

import android.view.View;

/**
 * Toolbar navigation of the render screen: goes through onBackPressed, which asks before a
 * running render is cancelled.
 */
final class RenderBackListener implements View.OnClickListener {
    final AudioRenderActivity activity;

    RenderBackListener(AudioRenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
