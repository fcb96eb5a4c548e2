package com.prisario.ringtone.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Runs the repeated ±100 ms steps of a held time button on the main thread: each message
 * carries the button, and is handled like a tap on it.
 */
final class GuideHandler extends Handler {
    static final int MSG_STEP = 1;

    final AudioEditTimeView view;

    GuideHandler(AudioEditTimeView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_STEP && msg.obj instanceof View) {
            this.view.onClick((View) msg.obj);
        }
    }
}
