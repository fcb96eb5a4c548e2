package app.editor;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

/**
 * Hands a produced audio and its job number, on the main thread, to the listener that asked for
 * it: other trim screens still open under it get nothing.
 */
final class NotifyRingtoneTask implements Runnable {
    final RingtoneMaker maker;
    final Audio audio;
    final int kind;
    final Object requester = SaveTask.requester;

    NotifyRingtoneTask(RingtoneMaker maker, Audio audio, int kind) {
        this.maker = maker;
        this.audio = audio;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (PlaybackListener listener : new ArrayList<PlaybackListener>((ArrayList<PlaybackListener>) maker.listeners)) {
            if (listener == requester) {
                listener.onAudioMenuAction(audio, kind);
            }
        }
    }
}
