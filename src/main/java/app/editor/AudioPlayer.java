/*
 * Plays one audio file through a MediaPlayer and boosts it past full volume with a
 * LoudnessEnhancer on the player's audio session. Every player call checks isReady, which needs
 * hasPlayer (false once release runs) and prepared (cleared by reset). The lock guards these calls
 * across threads. State changes go to the inherited handler as the message codes in the class
 * comment. Loading runs as a LoadAsyncTask on the background executor, and audio listeners are
 * always called on the main thread.
 */
package app.editor;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Message;

import app.audio.AudioPlayInfo;
import app.concurrent.BackgroundExecutor;
import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.util.Iterator;

// Handler messages: 1 play state changed, 2 progress, 3 completed, 4 error.
public class AudioPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    protected final Object lock = new Object();
    protected MediaPlayer player;
    protected boolean hasPlayer = true;
    protected boolean prepared = false;
    /**
     * True when the next play must start at 0. It starts true, and is set again by reset,
     * completion and a seek at or past the seek offset. Play and a seek below the offset clear it.
     */
    protected boolean rewind = true;
    protected int seekOffset;
    protected int fadeInMs;
    protected int fadeOutMs;
    protected LoudnessEnhancer loudness;
    protected float volume = 1.0f;
    /**
     * Format, rate and waveform of the loaded file, set once its wave data is read.
     */
    protected AudioPlayInfo playInfo;

    public AudioPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        loudness = new LoudnessEnhancer(player.getAudioSessionId());
    }

    public final AudioPlayInfo getPlayInfo() {
        return playInfo;
    }

    public final void setPlayInfo(AudioPlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public final void setFadeRange(float fadeIn, float fadeOut) {
        // Seconds become truncated milliseconds, e.g. 1.25 gives 1250 and 0.0005 gives 0.
        fadeInMs = (int) (fadeIn * 1000);
        fadeOutMs = (int) (fadeOut * 1000);
    }

    /**
     * Player volume is capped at 1, and any excess drives the enhancer in millibels. For example,
     * gain 1.5 gives volume 1 and a target gain of (int)(0.5 * 300) = 150. The volume field keeps
     * the uncapped gain. After release, the method returns before it touches the released
     * enhancer.
     */
    public void setGain(float gain) {
        setVolume(gain > 1 ? 1 : gain);
        volume = gain;
        if (!hasPlayer) {
            return;
        }
        if (gain > 1) {
            loudness.setTargetGain((int) ((gain - 1) * 300));
            loudness.setEnabled(true);
        } else {
            loudness.setEnabled(false);
        }
    }

    public final void setVolume(float newVolume) {
        synchronized (lock) {
            if (hasPlayer) {
                player.setVolume(newVolume, newVolume);
            }
        }
    }

    /**
     * Does nothing unless ready. It returns the player to the idle state and clears prepared, so
     * every call that needs isReady stays inert until a new load. Pending progress messages are
     * dropped, and with notify a not-playing state is sent. Exceptions are printed and swallowed.
     */
    final void reset(boolean notify) {
        synchronized (lock) {
            try {
                if (isReady()) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    seekOffset = 0;
                    rewind = true;
                    prepared = false;
                    handler.removeMessages(2);
                    if (notify) {
                        handler.obtainMessage(1, false).sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        synchronized (lock) {
            if (isReady()) {
                return player.getCurrentPosition();
            }
            return 0;
        }
    }

    @Override
    public final int getSeekOffset() {
        return isReady() ? seekOffset : 0;
    }

    @Override
    public final boolean isPlaying() {
        synchronized (lock) {
            return isReady() && player.isPlaying();
        }
    }

    @Override
    public final void pause() {
        synchronized (lock) {
            // The nested isPlaying call takes the same lock again, which Java monitors allow.
            if (isReady() && isPlaying()) {
                player.pause();
                handler.removeMessages(2);
                handler.obtainMessage(1, false).sendToTarget();
            }
        }
    }

    @Override
    public void play() {
        synchronized (lock) {
            if (isReady() && !isPlaying()) {
                if (rewind) {
                    rewind = false;
                    player.seekTo(0);
                }
                player.start();
                handler.removeMessages(2);
                handler.obtainMessage(1, true).sendToTarget();
            }
        }
    }

    public final boolean isReady() {
        synchronized (lock) {
            return hasPlayer && prepared;
        }
    }

    public final void notifyAudio(Audio audio) {
        if (BackgroundExecutor.isMainThread()) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((AudioListener) iterator.next()).onAudioNotified(audio);
            }
        } else {
            // Off the main thread, the same notification is posted so listeners only ever run on
            // the main thread.
            MainThreadExecutor.getInstance().post(new NotifyAudioTask(this, audio, 0));
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        rewind = true;
        handler.removeMessages(2);
        handler.sendEmptyMessage(3);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Error -38 is swallowed without a message. Returning true marks every error as handled,
        // so MediaPlayer does not also call onCompletion.
        if (what == -38) {
            return true;
        } else {
            handler.removeMessages(2);
            handler.sendMessage(Message.obtain(handler, 4, what, extra));
            return true;
        }
    }

    public final void release() {
        synchronized (lock) {
            // hasPlayer guards against a second release. Once it is false, isReady stays false for
            // good.
            if (hasPlayer) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                loudness.release();
                hasPlayer = false;
                handler.removeMessages(2);
                handler.obtainMessage(1, false).sendToTarget();
            }
        }
    }

    public final void stop() {
        reset(true);
    }

    public void seekTo(int position) {
        synchronized (lock) {
            if (isReady()) {
                rewind = false;
                // A target at or past the seek offset is moved back one millisecond and sets
                // rewind. For example, with offset 0, position 500 seeks to 499 and position 0
                // stays 0. The progress message carries the offset and the adjusted position.
                if (position >= getSeekOffset()) {
                    rewind = true;
                    position = position > 0 ? position - 1 : 0;
                }
                player.seekTo(position);
                handler.removeMessages(2);
                handler.obtainMessage(2, seekOffset, position).sendToTarget();
            }
        }
    }

    public void load(Audio audio) {
        loadAsync(audio, false, null);
    }

    public final void loadAsync(Audio audio, boolean autoPlay, Runnable complete) {
        BackgroundExecutor.getExecutor().execute(new LoadAsyncTask(this, audio, autoPlay, complete));
    }
}
