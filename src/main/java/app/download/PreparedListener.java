/*
 * MediaPlayer callback for a finished prepareAsync. It marks the player prepared, starts playback,
 * copies the real duration into the audio, posts onAudioChanged to listeners and starts the
 * progress chain.
 */
package app.download;

import app.util.MainThreadExecutor;

import android.media.MediaPlayer;

import com.prisario.ringtone.entity.Audio;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayer player;
    final Audio audio;

    PreparedListener(AudioPlayer p, Audio a) {
        player = p;
        audio = a;
    }

    @Override
    public final void onPrepared(MediaPlayer mplayer) {
        AudioPlayer audioPlayer = player;

        audioPlayer.prepared = true;
        if (audioPlayer.mediaPlayer != null) {
            audioPlayer.mediaPlayer.start();
            int duration = audioPlayer.mediaPlayer.getDuration();
            audio.setDuration(duration);

            Audio currentAudio = audioPlayer.currentAudio;
            MainThreadExecutor.getInstance().post(new AudioChangedNotifier(audioPlayer, currentAudio));
            // Called after start, so isPlaying is true and the first progress message is queued.
            AudioPlayer.scheduleProgressUpdate(audioPlayer);
        }
    }
}
