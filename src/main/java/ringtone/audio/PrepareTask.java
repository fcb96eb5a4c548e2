package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

/**
 * Delivers onTaskPrepare to owner on whatever thread runs this Runnable.
 */
final class PrepareTask implements Runnable {
    final MixLayoutListener owner;
    final Audio audio;

    PrepareTask(MixLayoutListener owner, Audio audio) {
        this.owner = owner;
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.owner.onTaskPrepare(this.audio);
    }
}
