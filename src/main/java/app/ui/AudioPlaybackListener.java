/*
 * Receives playback updates: the current audio, the position together with the duration, and
 * whether playback is running.
 */
package app.ui;

import com.prisario.ringtone.entity.Audio;

public interface AudioPlaybackListener {
    void onAudioChanged2(Audio audio);

    void onPositionChanged(int position, int duration);

    void onPlayingChanged(boolean isPlaying);
}
