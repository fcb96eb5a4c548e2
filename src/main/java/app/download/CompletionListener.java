/*
 * Called when playback reaches its end. It sets state 3 and notifies listeners, which also removes
 * pending progress messages, then queues a release that later reports state 0.
 */
package app.download;

import android.media.MediaPlayer;


final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;

    CompletionListener(AudioPlayer p) {
        player = p;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        AudioPlayer p = player;
        p.state = 3;

        int id = p.currentAudio.getId();
        String path = p.currentAudio.getPath();
        p.notifyStateChanged(id, p.state, path);
        p.stop();
    }
}
