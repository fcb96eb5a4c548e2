package app.editor;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

/**
 * Hands a produced audio and its job number to the listeners on the main thread.
 */
final class NotifyRingtoneTask implements Runnable {
    final RingtoneMaker maker;
    final Audio audio;
    final int kind;

    NotifyRingtoneTask(RingtoneMaker maker, Audio audio, int kind) {
        this.maker = maker;
        this.audio = audio;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (PlaybackListener listener : new ArrayList<PlaybackListener>((ArrayList<PlaybackListener>) maker.listeners)) {
            listener.onAudioMenuAction(audio, kind);
        }
    }
}
