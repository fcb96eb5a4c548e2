/*
 * Runnable holding an audio and a progress value, so AudioEditor.onTaskProgress can be called with
 * them later on the running thread.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

final class ProgressTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;
    final int progress;

    ProgressTask(AudioEditor owner, Audio audio, int progress) {
        this.owner = owner;
        this.audio = audio;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.owner.onTaskProgress(this.audio, this.progress);
    }
}
