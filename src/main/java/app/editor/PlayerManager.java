/*
 * Holds one MediaPlayer at a time for list playback on the main thread. play releases any previous
 * player, builds a new one and prepares it asynchronously; the MediaPlayer callbacks then move a
 * single state field, and setState is the one place that tells listeners about play state and runs
 * or cancels the 200 ms position updates. currentAudio outlives the player, so a finished or
 * stopped audio can be replayed with togglePlay.
 */
package app.editor;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import app.ui.AudioPlaybackListener;
import com.prisario.ringtone.entity.Audio;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one audio of a list at a time with a MediaPlayer and tells the registered listeners about
 * the current audio, the play state and the position (every 200 ms while playing).
 */
public final class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * play moves to LOADING, onPrepared to PLAYING, pause and resume switch PLAYING and PAUSED,
     * and stop, release, completion, error or a failed play end in STOPPED.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_LOADING = 3;

    private static final String TAG = "PlayerManager";
    private static final long POSITION_INTERVAL = 200;
    private static PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioPlaybackListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private Audio currentAudio;
    private int state = STATE_STOPPED;
    private float volume = 1.0f;
    private int playlistId = -1;
    private boolean repeat;
    private boolean shuffle;

    /**
     * Reposts itself only while PLAYING, so any other state ends the chain; setState removes a
     * pending run before posting, so a new PLAYING does not start a second chain.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                int position = getPosition();
                int duration = getDuration();
                // Iterating a copy lets a listener add or remove itself from inside its callback.
                for (AudioPlaybackListener listener : new ArrayList<>(listeners)) {
                    listener.onPositionChanged(position, duration);
                }
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addListener(AudioPlaybackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioPlaybackListener listener) {
        listeners.remove(listener);
    }

    /** Starts the audio from its beginning, stopping whatever played before. */
    public void play(Audio audio) {
        // A null audio or path is ignored and whatever is playing keeps playing.
        if (audio == null || audio.getPath() == null) {
            return;
        }
        // Listeners learn the new audio before it is prepared; state keeps its old value until
        // LOADING is set below.
        resetPlayer();
        currentAudio = audio;
        notifyAudioChanged();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(audio.getPath());
            // A looping MediaPlayer does not report completion, so with repeat on, onCompletion
            // never stops it.
            mediaPlayer.setLooping(repeat);
            mediaPlayer.setVolume(volume, volume);
            setState(STATE_LOADING);
            // Returns at once; onPrepared starts playback and sets PLAYING.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // currentAudio stays set after a failure, so togglePlay tries it again from the start.
            Log.e(TAG, "play " + audio.getPath(), e);
            resetPlayer();
            setState(STATE_STOPPED);
        }
    }

    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    private void resume() {
        if (player != null && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    /** Pauses a playing audio, resumes a paused one, and plays the current one again when stopped. */
    public void togglePlay() {
        // While LOADING, togglePlay does nothing.
        if (state == STATE_PLAYING) {
            pause();
        } else if (state == STATE_PAUSED) {
            resume();
        } else if (state == STATE_STOPPED && currentAudio != null) {
            play(currentAudio);
        }
    }

    public void playPause() {
        togglePlay();
    }

    public void stop() {
        resetPlayer();
        setState(STATE_STOPPED);
    }

    /** Stops and forgets the current audio. */
    public void release() {
        resetPlayer();
        currentAudio = null;
        setState(STATE_STOPPED);
        // Sent after STOPPED, so listeners see the stop first and then the empty audio.
        notifyAudioChanged();
    }

    public void seekTo(int position) {
        // Ignored while loading or stopped, since there is no prepared player to seek.
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            player.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Kept in the field as well, so the next player built by play starts at this volume.
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    /** The current audio, stopped too (its row then shows it stopped), else an empty audio. */
    public Audio getPlayingAudio() {
        // Never returns null; callers get Audio.createEmpty() when nothing is current.
        return currentAudio == null ? Audio.createEmpty() : currentAudio;
    }

    public int getPosition() {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            return player.getDuration();
        }
        // After stop the player is gone, so position reads 0 and the duration falls back to the
        // stored audio's own value.
        return currentAudio == null ? 0 : currentAudio.getDuration();
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isStarted() {
        return state == STATE_PLAYING;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public boolean isPrepared() {
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    /** Whether the current audio loops. */
    public boolean isRepeat() {
        return repeat;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from a player already replaced by a later play are ignored.
        if (mp != player) {
            return;
        }
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // The player is released but currentAudio is kept, so togglePlay from STOPPED replays it.
        resetPlayer();
        setState(STATE_STOPPED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error " + what + "/" + extra);
        if (mp == player) {
            resetPlayer();
            setState(STATE_STOPPED);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void resetPlayer() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            // The field is cleared before reset and release, so callbacks still queued from the
            // old player fail the mp != player checks.
            MediaPlayer old = player;
            player = null;
            try {
                old.reset();
                old.release();
            } catch (Exception e) {
                Log.e(TAG, "release", e);
            }
        }
    }

    private void setState(int newState) {
        boolean wasPlaying = state == STATE_PLAYING;
        state = newState;
        handler.removeCallbacks(positionTask);
        if (newState == STATE_PLAYING) {
            handler.post(positionTask);
        }
        boolean playing = newState == STATE_PLAYING;
        for (AudioPlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onPlayingChanged(playing);
        }
        // One last position is sent on leaving PLAYING: pausing at 12000 ms sends
        // onPositionChanged(12000, duration), while stopping sends 0 with the stored duration,
        // because the player is already null.
        if (wasPlaying && !playing) {
            int position = getPosition();
            for (AudioPlaybackListener listener : new ArrayList<>(listeners)) {
                listener.onPositionChanged(position, getDuration());
            }
        }
    }

    private void notifyAudioChanged() {
        for (AudioPlaybackListener listener : new ArrayList<>(listeners)) {
            // Always passes a non-null audio, the empty one after release.
            listener.onAudioChanged2(currentAudio == null ? Audio.createEmpty() : currentAudio);
        }
    }
}
