/*
 * Click listener that turns any click into a back press on the AudioOutputActivity it was built
 * with, by calling its onBackPressed.
 */
package app.ringtone.ui;

import android.view.View;

import com.prisario.ringtone.activity.AudioOutputActivity;

public final class AudioOutputBackListener implements View.OnClickListener {
    public final AudioOutputActivity activity;
    @Override
    public final void onClick(View v) {
        int outType = AudioOutputActivity.defaultOutType;
        activity.onBackPressed();
    }

    public AudioOutputBackListener(AudioOutputActivity activity) {
        this.activity = activity;
    }
}
