/*
 * Callbacks the player posts to the main thread: start, progress position, and a newly prepared
 * audio.
 */
package app.download;

import com.prisario.ringtone.entity.Audio;

public interface PlayerListener {
    void onPlayStarted();

    void onProgress(int progress);

    void onAudioChanged(Audio audio);
}
