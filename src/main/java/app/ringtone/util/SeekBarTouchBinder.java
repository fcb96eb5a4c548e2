/*
 * Routes touches on the parent's sb_parent_layout view to a SeekBarTouchListener, which forwards
 * them to the given seek bar.
 */
package app.ringtone.util;

import android.view.View;
import android.widget.SeekBar;

import tool.music.ringtonemaker.R;

public final class SeekBarTouchBinder {
    public static void bindSeekBarTouch(View parent, SeekBar seekBar) {
        parent.findViewById(R.id.sb_parent_layout).setOnTouchListener(new SeekBarTouchListener(seekBar));
    }
}
