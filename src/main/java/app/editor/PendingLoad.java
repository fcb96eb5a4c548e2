/*
 * The latest load requested while WaveLoader was busy, kept for replay.
 */
package app.editor;

import com.prisario.ringtone.entity.Audio;

final class PendingLoad {
    public Audio audio;
    public boolean autoPlay;

    public PendingLoad(Audio audio, boolean autoPlay) {
        this.audio = audio;
        this.autoPlay = autoPlay;
    }
}
