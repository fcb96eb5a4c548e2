/*
 * Runnable posted from the handler thread that passes the queued playback position to the
 * onProgress of each non-null listener. The duration argument is not kept.
 */
package app.download;

import java.util.Iterator;

final class ProgressNotifier implements Runnable {
    final AudioPlayer player;
    final int progress;

    ProgressNotifier(AudioPlayer p, int duration, int prog) {
        player = p;
        progress = prog;
    }

    @Override
    public final void run() {
        Iterator iterator = player.listeners.iterator();

        while (iterator.hasNext()) {
            PlayerListener listener = (PlayerListener) iterator.next();
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }
}
