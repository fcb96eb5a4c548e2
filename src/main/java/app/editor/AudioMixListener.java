package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * AudioMixPlayer events, on the main thread. onAudiosLoaded gives the shorter audio first;
 * onMixStopped follows the end of the mix.
 */
public interface AudioMixListener {
    void onAudiosLoaded(Audio shortest, Audio longest);

    void onPlayingChanged(boolean playing);

    void onPositionChanged(int duration, int position);

    void onError(int error);

    void onMixStopped();
}
