package app.ringtone.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * A touch listener that forwards touch events to a SeekBar via an expanded hit area.
 * When the user touches within 500px above or below the seekbar, the event is forwarded
 * as if it was a direct touch on the seekbar itself.
 */
final class SeekBarTouchListener implements View.OnTouchListener {
    final SeekBar seekBar;

    SeekBarTouchListener(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        seekBar.getHitRect(rect);
        // Touches up to 500 px above or below the seek bar are forwarded; anything further away is
        // left unhandled.
        if (event.getY() >= rect.top - 500 && event.getY() <= rect.bottom + 500) {
            // Uses integer division: with top 100 and height 41, y is 120, the bar's vertical
            // centre.
            float y = rect.top + rect.height() / 2;
            float x = event.getX() - rect.left;
            // Clamps x to the bar's width, so a touch past either end moves the bar to its limit.
            if (x < 0) {
                x = 0;
            } else if (x > rect.width()) {
                x = rect.width();
            }
            MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
            boolean handled = seekBar.onTouchEvent(newEvent);
            newEvent.recycle();
            return handled;
        }
        return false;
    }
}
