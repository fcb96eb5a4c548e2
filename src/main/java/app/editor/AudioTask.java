/*
 * Runnable that hands its Audio to the owner's loadAudio on whichever thread runs it.
 */
package app.editor;

import com.prisario.ringtone.entity.Audio;

final class AudioTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;

    AudioTask(AudioEditor owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        owner.loadAudio(audio);
    }
}
