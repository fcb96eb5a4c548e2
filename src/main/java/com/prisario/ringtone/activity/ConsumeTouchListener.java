/*
 * Touch listener that consumes every event by returning true, so the view's own touch handling
 * never runs.
 */
package com.prisario.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
