/*
 * Runnable posted by notifyStateChanged that calls onPlayStarted on each non-null listener. The
 * id, path and state given to the constructor are not kept.
 */
package app.download;

import java.util.Iterator;

final class PlayStartNotifier implements Runnable {
    final AudioPlayer player;

    PlayStartNotifier(AudioPlayer p, int id, String str, int state) {
        player = p;
    }

    @Override
    public final void run() {
        Iterator iterator = player.listeners.iterator();

        while (iterator.hasNext()) {
            PlayerListener listener = (PlayerListener) iterator.next();
            if (listener != null) {
                listener.onPlayStarted();
            }
        }
    }
}
