/*
 * Runnable that carries an audio and its error code to AudioEditor.onTaskError, so the report runs
 * later on the thread that executes it.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

final class ErrorTask implements Runnable {
    final AudioEditor owner;
    final Audio audio;
    final int errorCode;

    ErrorTask(AudioEditor owner, Audio audio, int errorCode) {
        this.owner = owner;
        this.audio = audio;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        this.owner.onTaskError(this.audio, this.errorCode);
    }
}
