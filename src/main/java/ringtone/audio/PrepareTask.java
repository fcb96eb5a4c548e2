/*
 * Runnable that reports a job's prepared audio to AudioEditor.onTaskPrepare when it is run.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

final class PrepareTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;

    PrepareTask(AudioEditor owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.owner.onTaskPrepare(this.audio);
    }
}
