package com.prisario.ringtone.view;

import android.os.Message;
import android.view.View;

/**
 * Body of the thread started by a long press on a time button: while the button stays pressed,
 * it posts one step every `step` milliseconds to the view's handler.
 */
final class ScrollListener implements Runnable {
    final AudioEditTimeView view;
    final View button;

    ScrollListener(AudioEditTimeView view, View button) {
        this.view = view;
        this.button = button;
    }

    @Override
    public void run() {
        while (this.button.isPressed()) {
            Message.obtain(this.view.handler, GuideHandler.MSG_STEP, this.button).sendToTarget();
            try {
                Thread.sleep(this.view.step);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
