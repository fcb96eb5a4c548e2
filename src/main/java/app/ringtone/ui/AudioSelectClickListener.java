/*
 * Click listener that, on any click, passes the AudioSelectActivity given at construction to
 * AudioSelectActivity.resetToLibrary; the clicked view is ignored.
 */
package app.ringtone.ui;

import android.view.View;

import com.prisario.ringtone.activity.AudioSelectActivity;

public final class AudioSelectClickListener
        implements View.OnClickListener {
    public final AudioSelectActivity activity;
    @Override
    public final void onClick(View v) {
        AudioSelectActivity.resetToLibrary(activity);
    }

    public AudioSelectClickListener(AudioSelectActivity activity) {
        this.activity = activity;
    }
}
