package com.prisario.ffmpegtrimlib.view.dialog;

import android.view.View;

/**
 * "OK" of the stop question: closes the overlay and tells the listener.
 */
final class MergePopWindow$3 implements View.OnClickListener {
    final MergePopWindow window;

    MergePopWindow$3(MergePopWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        if (window.mOnOperationListener != null) {
            window.mOnOperationListener.onOperationCancel();
        }
    }
}
