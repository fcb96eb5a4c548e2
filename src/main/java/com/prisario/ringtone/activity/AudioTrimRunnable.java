/*
 * Hides the soft keyboard for the trim activity when run, passing no specific view, so the action
 * can be posted for later.
 */
package com.prisario.ringtone.activity;

import app.util.ViewStateUtils2;

final class AudioTrimRunnable implements Runnable {
    final AudioTrimActivity activity;

    AudioTrimRunnable(AudioTrimActivity audioTrimActivity) {
        this.activity = audioTrimActivity;
    }

    @Override 
    public final void run() {
        ViewStateUtils2.hideKeyboard(null, this.activity);
    }
}
