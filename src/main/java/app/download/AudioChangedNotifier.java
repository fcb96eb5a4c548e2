/*
 * Runnable posted to the main thread once a stream is prepared. It walks the player's shared
 * listener list and hands the given audio to the onAudioChanged of each non-null listener.
 */
package app.download;

import com.prisario.ringtone.entity.Audio;

import java.util.Iterator;

final class AudioChangedNotifier implements Runnable {
    final AudioPlayer player;
    final Audio audio;

    AudioChangedNotifier(AudioPlayer p, Audio a) {
        player = p;
        audio = a;
    }

    @Override
    public final void run() {
        Iterator iterator = player.listeners.iterator();

        while (iterator.hasNext()) {
            PlayerListener listener = (PlayerListener) iterator.next();
            if (listener != null) {
                listener.onAudioChanged(audio);
            }
        }
    }
}
