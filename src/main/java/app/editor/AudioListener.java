package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * Player events, delivered on the main thread. Screens name the same event differently, so each
 * event is offered under all of its names: the player calls the first one of each chain and the
 * default hands it on to the next, so a screen overrides whichever name it uses.
 */
public interface AudioListener {
    default void onAudioNotified(Audio audio) {
        onAudioLoaded(audio);
    }

    default void onAudioLoaded(Audio audio) {
        updateAudio(audio);
    }

    default void updateAudio(Audio audio) {
    }

    default void setPlaying(boolean playing) {
        onPlayingChanged(playing);
    }

    default void onPlayingChanged(boolean playing) {
    }

    /**
     * duration is the player's seek offset (the loaded length), position the current position.
     */
    default void onProgress(int duration, int position) {
        updateProgress(duration, position);
    }

    default void updateProgress(int duration, int position) {
        onPositionChanged(position, duration);
    }

    default void onPositionChanged(int position, int duration) {
    }

    default void onPlayCompleted() {
        onPlayerReset();
    }

    default void onPlayerReset() {
    }

    default void onPlayError(int error) {
        onError(error);
    }

    default void onError(int error) {
    }

    /**
     * Asks the screen to continue its own playback, e.g. once a dialog over it has closed.
     */
    default void resumePlayback() {
    }
}
