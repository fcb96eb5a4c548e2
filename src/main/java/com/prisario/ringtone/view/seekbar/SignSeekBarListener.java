package com.prisario.ringtone.view.seekbar;

/**
 * Changes of a SignSeekBar: every new progress, and the start and end of a drag.
 */
public interface SignSeekBarListener {
    void onProgressChanged(SignSeekBar signSeekBar, int progress);

    void onStartTrackingTouch();

    void onStopTrackingTouch();
}
