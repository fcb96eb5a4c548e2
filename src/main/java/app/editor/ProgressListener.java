package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * WaveLoader events, on the main thread. A load runs onWaveLoadStart, then, for a file that has
 * to be decoded first, onTranscodeStart / onTranscodeProgress / onWaveRendered, then
 * onWaveProgress and finally onAudioLoaded. It ends instead with onWaveError, onTranscodeError,
 * onInvalidFile, or onWaveLoadComplete when it was cancelled.
 */
public interface ProgressListener {
    void onWaveLoadStart();

    void onWaveProgress(int progress);

    void onWaveError();

    void onWaveLoadComplete();

    void onTranscodeStart();

    void onTranscodeProgress(int progress);

    void onTranscodeError();

    void onWaveRendered();

    void onInvalidFile();

    /**
     * audio is what was loaded (its path may be the decoded copy); player holds it, with the
     * measured play info.
     */
    void onAudioLoaded(Audio audio, AudioPlayer player);
}
