package player;

/**
 * Play state and position of the audio being edited.
 */
public interface AudioPlayerListener {
    void onPlayingChanged(boolean playing);

    void onPositionChanged(int position, int duration);
}
