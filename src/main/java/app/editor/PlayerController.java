package app.editor;

import android.media.PlaybackParams;
import android.media.VolumeShaper;
import android.os.Build;

import com.prisario.ringtone.entity.Audio;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The trim screen's player. Mode 1 plays the selection and applies the fades to it, mode 2 plays
 * the audio with the selection left out, mode 3 (clipboard) does not play by itself. Selection
 * and positions are in ms.
 */
public final class PlayerController extends AudioPlayer {
    private static final int SEEK_STEP = 5000;
    /**
     * Accepted audios (weakly held), so the wave loader's result finds its player.
     */
    private static final Map<Audio, PlayerController> ACCEPTED = new WeakHashMap<>();
    private static final long TICK = 30L;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private int mode = 1;
    private int selectionStart;
    private int selectionEnd;
    private float speed = 1.0f;
    private VolumeShaper fadeShaper;

    /**
     * Opens audio for playback on the calling thread (the wave loader's); the selection becomes
     * the whole audio. Returns false when the file cannot be played.
     */
    public final boolean accept(Audio audio) {
        if (!LoadAsyncTask.open(this, audio)) {
            return false;
        }
        selectionStart = 0;
        selectionEnd = seekOffset;
        synchronized (ACCEPTED) {
            ACCEPTED.put(audio, this);
        }
        return true;
    }

    /**
     * The controller that last accepted this audio, if any.
     */
    static PlayerController acceptedBy(Audio audio) {
        synchronized (ACCEPTED) {
            return ACCEPTED.get(audio);
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 3) {
            pause();
        }
    }

    public final void setSelectionStart(int start) {
        selectionStart = Math.max(0, start);
        if (isPlaying()) {
            startFade();
        }
    }

    public final void setSelectionEnd(int end) {
        selectionEnd = Math.max(0, end);
        if (isPlaying()) {
            startFade();
        }
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
            startFade();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23) {
            synchronized (lock) {
                try {
                    PlaybackParams params = player.getPlaybackParams();
                    player.setPlaybackParams(params.setSpeed(speed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void play() {
        if (!isReady() || isPlaying() || mode == 3) {
            return;
        }
        int position = getCurrentPosition();
        if (mode == 1 && (position < selectionStart || position >= selectionEnd)) {
            moveTo(selectionStart);
        } else if (mode == 2 && position >= selectionStart && position < selectionEnd) {
            moveTo(selectionEnd);
        }
        super.play();
        startFade();
        applySpeed();
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public final void resume() {
        play();
    }

    @Override
    public final void seekTo(int position) {
        super.seekTo(position);
        if (isPlaying()) {
            startFade();
        }
    }

    /**
     * Seeks the player itself, without the end-of-audio rule of seekTo.
     */
    private void moveTo(int position) {
        synchronized (lock) {
            if (isReady()) {
                rewind = false;
                player.seekTo(Math.max(0, Math.min(position, seekOffset)));
            }
        }
        handler.removeMessages(2);
        handler.obtainMessage(2, seekOffset, position).sendToTarget();
    }

    /**
     * Plays on from the selection start after the selection was moved under the playhead.
     */
    public final void commitSeek() {
        if (mode != 2) {
            moveTo(selectionStart);
            if (isPlaying()) {
                startFade();
            }
        }
    }

    public final void seekForward() {
        seekTo(Math.min(getCurrentPosition() + SEEK_STEP, Math.max(0, seekOffset - 1)));
    }

    public final void seekBackward() {
        seekTo(Math.max(getCurrentPosition() - SEEK_STEP, 0));
    }

    /**
     * Pauses and goes back to where play starts in the current mode.
     */
    public final void reset() {
        pause();
        moveTo(mode == 1 ? selectionStart : 0);
    }

    /**
     * Fade level (0..1) at position inside the selection.
     */
    private float fadeAt(int position) {
        float factor = 1.0f;
        if (fadeInMs > 0) {
            factor = Math.min(factor, Math.max(0, position - selectionStart) / (float) fadeInMs);
        }
        if (fadeOutMs > 0) {
            factor = Math.min(factor, Math.max(0, selectionEnd - position) / (float) fadeOutMs);
        }
        return factor;
    }

    /**
     * In mode 1 the fades run as a VolumeShaper from the current position to the selection end,
     * on top of the player volume. Without VolumeShaper (before API 26) playback is not faded.
     */
    private void startFade() {
        stopFade();
        int position = getCurrentPosition();
        int remaining = selectionEnd - position;
        if (mode != 1 || (fadeInMs <= 0 && fadeOutMs <= 0) || remaining <= 0 || Build.VERSION.SDK_INT < 26) {
            return;
        }
        int points = 33;
        float[] times = new float[points];
        float[] levels = new float[points];
        for (int i = 0; i < points; i++) {
            times[i] = i / (float) (points - 1);
            levels[i] = fadeAt(position + Math.round(remaining * times[i]));
        }
        synchronized (lock) {
            try {
                VolumeShaper.Configuration config = new VolumeShaper.Configuration.Builder()
                        .setCurve(times, levels)
                        .setInterpolatorType(VolumeShaper.Configuration.INTERPOLATOR_TYPE_LINEAR)
                        .setDuration(Math.max(1L, (long) (remaining / speed)))
                        .build();
                fadeShaper = player.createVolumeShaper(config);
                fadeShaper.apply(VolumeShaper.Operation.PLAY);
            } catch (Exception e) {
                e.printStackTrace();
                fadeShaper = null;
            }
        }
    }

    private void stopFade() {
        if (fadeShaper != null) {
            try {
                fadeShaper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fadeShaper = null;
        }
    }

    void tick() {
        if (!isPlaying()) {
            stopFade();
            return;
        }
        int position = getCurrentPosition();
        if (mode == 1) {
            if (position >= selectionEnd) {
                pause();
                moveTo(selectionStart);
                return;
            }
        } else if (mode == 2 && position >= selectionStart && position < selectionEnd) {
            if (selectionEnd >= seekOffset) {
                pause();
                moveTo(0);
                return;
            }
            moveTo(selectionEnd);
        }
        handler.postDelayed(ticker, TICK);
    }
}
