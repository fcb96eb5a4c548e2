/*
 * Handler bound to the player's background looper that turns queued message codes into player
 * calls. Code 0 releases, 1 starts playback of the Audio in obj, 2 pauses and 5 reports progress;
 * other codes are ignored.
 */
package app.download;

import app.util.MainThreadExecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.ringtone.entity.Audio;

final class PlayerHandler extends Handler {
    final AudioPlayer audioPlayer;

    PlayerHandler(AudioPlayer p, Looper r) {
        super(r);
        audioPlayer = p;
    }

    @Override
    public final void handleMessage(Message msg) {
        AudioPlayer player = audioPlayer;
        switch (msg.what) {
            case 0:
                player.release();
                break;
            case 1:
                player.startPlayback((Audio) msg.obj);
                break;
            case 2:
                player.pause();
                break;
            case 5:
                int duration = msg.arg1;
                int position = msg.arg2;
                player.getClass();

                // Listeners receive arg2, the position captured when the message was queued. The
                // next update is scheduled only if the player is still playing.
                MainThreadExecutor.getInstance().post(new ProgressNotifier(player, duration, position));
                AudioPlayer.scheduleProgressUpdate(player);
                break;
        }
    }
}
