package com.prisario.ffmpegtrimlib.view.dialog;

import android.view.View;

/**
 * "Cancel" of the stop question: only the question closes.
 */
final class MergePopWindow$4 implements View.OnClickListener {
    final MergePopWindow window;

    MergePopWindow$4(MergePopWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (window.mCancelDialog != null) {
            window.mCancelDialog.dismiss();
        }
    }
}
