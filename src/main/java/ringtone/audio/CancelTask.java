/*
 * Runnable that, when run, passes a cancellation of the given audio to its AudioEditor's
 * onTaskCancelled.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

final class CancelTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;

    CancelTask(AudioEditor owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.owner.onTaskCancelled(this.audio);
    }
}
