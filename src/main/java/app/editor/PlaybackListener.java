package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * Save callbacks from RingtoneMaker. onStart is delivered on the main thread.
 */
public interface PlaybackListener {
    void onStart();
    void onProgress(Audio audio, int progress);
    void onStop();
}
