/*
 * Runnable that delivers a finished audio to AudioEditor.onTaskComplete on whichever thread runs
 * it.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

final class DoneTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;

    DoneTask(AudioEditor owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.owner.onTaskComplete(this.audio);
    }
}
