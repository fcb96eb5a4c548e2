package app.editor;

import com.prisario.ringtone.entity.Audio;

/**
 * Reposts a player notification to the main thread. kind 0 is notifyAudio.
 */
final class NotifyAudioTask implements Runnable {
    final AudioPlayer owner;
    final Audio audio;
    final int kind;

    NotifyAudioTask(AudioPlayer owner, Audio audio, int kind) {
        this.owner = owner;
        this.audio = audio;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            owner.notifyAudio(audio);
        }
    }
}
