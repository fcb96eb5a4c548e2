/*
 * MediaPlayer error callback that shows an invalid-file toast and queues a release through stop.
 * Returning false reports the error as unhandled, so MediaPlayer then also calls the completion
 * listener.
 */
package app.download;

import app.util.MainThreadExecutor;

import android.media.MediaPlayer;

import tool.music.ringtonemaker.R;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer player;

    @Override
    public final boolean onError(MediaPlayer p1, int p2, int p3) {
        String message = player.context.getString(R.string.music_file_not_valid);
        MainThreadExecutor.getInstance().post(new ToastRunnable(player, message));

        AudioPlayer audioPlayer = player;
        audioPlayer.stop();

        return false;
    }

    ErrorListener(AudioPlayer p) {
        player = p;
    }
}
