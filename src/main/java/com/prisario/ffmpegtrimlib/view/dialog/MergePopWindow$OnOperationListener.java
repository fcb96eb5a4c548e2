package com.prisario.ffmpegtrimlib.view.dialog;

/**
 * Told when the user confirms stopping the operation that MergePopWindow shows.
 */
public interface MergePopWindow$OnOperationListener {
    void onOperationCancel();
}
