/*
 * Dismisses the loading view of the SelectVideoActivity held by the given callback, and is posted
 * to the main thread when loading completes.
 */
package com.prisario.ringtone.activity;

final class SelectVideoRunnable implements Runnable {
    final ActivityCallback holder;

    SelectVideoRunnable(ActivityCallback callback) {
        this.holder = callback;
    }

    @Override 
    public final void run() {
        SelectVideoActivity.dismissLoading((SelectVideoActivity) this.holder.activity);
    }
}
