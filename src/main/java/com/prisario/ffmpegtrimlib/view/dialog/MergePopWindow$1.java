package com.prisario.ffmpegtrimlib.view.dialog;

import android.view.View;

/**
 * Back button of the overlay: asks whether to stop.
 */
final class MergePopWindow$1 implements View.OnClickListener {
    final MergePopWindow window;

    MergePopWindow$1(MergePopWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.showBackDialog();
    }
}
