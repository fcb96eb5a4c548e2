/*
 * Opens an audio file in an AudioPlayer's MediaPlayer under the player's lock, then notifies, may
 * start playback and posts a completion callback. PlayerController.accept also calls open, on the
 * wave loader's thread, and adds its own selection setup.
 */
package app.editor;

import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

/**
 * Loads an audio into an AudioPlayer off the main thread. A failed load is reported as error 1;
 * complete runs on the main thread after a successful load.
 */
final class LoadAsyncTask implements Runnable {
    final AudioPlayer player;
    final Audio audio;
    final boolean autoPlay;
    final Runnable complete;

    LoadAsyncTask(AudioPlayer player, Audio audio, boolean autoPlay, Runnable complete) {
        this.player = player;
        this.audio = audio;
        this.autoPlay = autoPlay;
        this.complete = complete;
    }

    /**
     * Returns false and leaves the player untouched when it has no MediaPlayer; prepare is
     * synchronous, so the calling thread blocks until the file is parsed.
     */
    static boolean open(AudioPlayer player, Audio audio) {
        synchronized (player.lock) {
            if (!player.hasPlayer) {
                return false;
            }
            player.reset(true);
            try {
                player.player.reset();
                player.player.setDataSource(audio.getPath());
                player.player.prepare();
                // seekOffset holds the duration in ms; PlayerController clamps seeks to it and
                // starts its selection end there.
                player.seekOffset = player.player.getDuration();
                player.rewind = true;
                player.prepared = true;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                player.prepared = false;
                return false;
            }
        }
    }

    @Override
    public final void run() {
        if (open(player, audio)) {
            player.notifyAudio(audio);
            if (autoPlay) {
                player.play();
            }
            if (complete != null) {
                MainThreadExecutor.getInstance().post(complete);
            }
        } else {
            // On failure complete is not posted, so callers get no completion.
            player.handler.obtainMessage(4, 1, 0).sendToTarget();
        }
    }
}
