/*
 * Plays two MediaPlayers side by side as one mix, with the mix clock kept by SystemClock rather
 * than read from either player. setAudios opens both files on a worker thread, and onOpened, back
 * on the main thread, installs them as the shorter and longer player and reports them; play and
 * seekTo do nothing until ready is set. While playing, ticker runs tick every TICK ms to recompute
 * fade volumes, report the position and stop the mix at its end. Each player's volume is its
 * track's play volume times a fade factor taken from the clock position, capped at 1. The handler
 * posts to the main looper, so tick and onOpened run there.
 */
package app.editor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

/**
 * Previews two audios played together. The mix lasts as long as the shorter audio in shortest
 * mode, else as long as the longer one. Volumes are fractions (1 = full level) and fades are in
 * seconds over the whole mix. Listener calls come on the main thread.
 */
public final class AudioMixPlayer {
    /**
     * Interval in ms between position reports and fade volume updates while playing.
     */
    private static final long TICK = 50L;
    private final ArrayList<AudioMixListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private MediaPlayer shortPlayer;
    private MediaPlayer longPlayer;
    private int shortDuration;
    private int longDuration;
    private boolean ready;
    private boolean playing;
    private boolean released;
    private boolean shortestMode = true;
    /**
     * position is the mix position in ms while not playing; while playing, the position is derived
     * from clockStart, the elapsed-realtime value at which the mix would have been at 0.
     */
    private int position;
    private long clockStart;
    private float shortVolume = 1.0f;
    private float longVolume = 1.0f;
    private float shortPlayVolume = 1.0f;
    private float longPlayVolume = 1.0f;
    private float fadeIn;
    private float fadeOut;
    /**
     * Increased by each setAudios; a load whose id no longer matches when it completes is
     * discarded.
     */
    private int loadId;

    public final void addListener(AudioMixListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(AudioMixListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens both audios off the main thread; the shorter one is reported first.
     */
    public final void setAudios(Audio first, Audio second) {
        // The current players are stopped and freed first so nothing from the previous pair keeps
        // sounding; listeners hear of the stop only if it was playing.
        boolean wasPlaying = playing;
        stopPlayback();
        releasePlayers();
        ready = false;
        position = 0;
        if (wasPlaying) {
            notifyPlaying();
            notifyPosition();
        }
        final int id = ++loadId;
        final Audio shortAudio;
        final Audio longAudio;
        // Roles are chosen from the stored durations, and a tie keeps first as the short one.
        // onOpened may swap them once the real lengths are known.
        if (first.getDuration() <= second.getDuration()) {
            shortAudio = first;
            longAudio = second;
        } else {
            shortAudio = second;
            longAudio = first;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both are prepared in turn on the worker thread, since prepare blocks; the
                // results, nulls included, go back through the main handler.
                final MediaPlayer a = open(shortAudio);
                final MediaPlayer b = open(longAudio);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(id, a, b, shortAudio, longAudio);
                    }
                });
            }
        }, "AudioMixPlayer").start();
    }

    /** A prepared player for the audio's file, or null when it cannot be opened. */
    public static MediaPlayer open(Audio audio) {
        // The player is released on any failure, so a failed open holds no player.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audio.getPath());
            player.prepare();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
    }

    void onOpened(int id, MediaPlayer a, MediaPlayer b, Audio shortAudio, Audio longAudio) {
        // A stale load, a released player or a failed open all drop whichever players did open.
        // Only a failure of the current load is reported, as error 1; a stale or released load is
        // silent.
        if (id != loadId || released || a == null || b == null) {
            if (a != null) {
                a.release();
            }
            if (b != null) {
                b.release();
            }
            if (id == loadId && !released) {
                for (AudioMixListener listener : new ArrayList<>(listeners)) {
                    listener.onError(1);
                }
            }
            return;
        }
        shortPlayer = a;
        longPlayer = b;
        shortDuration = a.getDuration();
        longDuration = b.getDuration();
        // Example: the stored durations made a the short one, but the files report 25000 ms for a
        // and 18000 ms for b, so the players, lengths and audios all swap and the short one is
        // 18000 ms.
        if (shortDuration > longDuration) {
            // The files disagree with the stored durations: keep the roles by real length.
            MediaPlayer player = shortPlayer;
            shortPlayer = longPlayer;
            longPlayer = player;
            int duration = shortDuration;
            shortDuration = longDuration;
            longDuration = duration;
            Audio audio = shortAudio;
            shortAudio = longAudio;
            longAudio = audio;
        }
        // Volumes are applied right away so the first start already uses the current play volumes
        // and fade.
        ready = true;
        applyVolumes();
        for (AudioMixListener listener : new ArrayList<>(listeners)) {
            listener.onAudiosLoaded(shortAudio, longAudio);
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final boolean isShortestMode() {
        return shortestMode;
    }

    public final void setShortestMode(boolean shortest) {
        shortestMode = shortest;
        // Switching to shortest mode while past the short audio's end would leave the position
        // beyond the mix, so it goes back to 0; seekTo does nothing before ready.
        if (position >= getDuration()) {
            seekTo(0);
        }
        notifyPosition();
    }

    public final int getDuration() {
        return shortestMode ? shortDuration : longDuration;
    }

    public final int getCurrentPosition() {
        if (playing) {
            // Capped at the mix length so a late tick never reports past the end. Example: play
            // from position 3000 at elapsedRealtime 100000 sets clockStart 97000, and at 101500
            // this returns 4500.
            return (int) Math.min(getDuration(), SystemClock.elapsedRealtime() - clockStart);
        }
        return position;
    }

    public final void togglePlay() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    private void play() {
        if (!ready || playing) {
            return;
        }
        // A mix that has ended, or a paused position past a shortened mix, restarts from 0.
        if (position >= getDuration()) {
            position = 0;
        }
        seekPlayers(position);
        // The short player starts only if the position is before its own end. The long player
        // starts if the position is before the mix end, which after the reset above holds whenever
        // the mix is longer than 0.
        startIfBefore(shortPlayer, shortDuration);
        startIfBefore(longPlayer, getDuration());
        clockStart = SystemClock.elapsedRealtime() - position;
        playing = true;
        applyVolumes();
        notifyPlaying();
        // The ticker starts at once, and tick reposts itself only while playing.
        handler.post(ticker);
    }

    private void startIfBefore(MediaPlayer player, int end) {
        if (position < end) {
            player.start();
        }
    }

    public final void pause() {
        if (!playing) {
            return;
        }
        // The position is fixed from the clock before playing is cleared, since getCurrentPosition
        // reads the clock only while playing.
        position = getCurrentPosition();
        stopPlayback();
        notifyPlaying();
    }

    private void stopPlayback() {
        // Callbacks are removed even when not playing so no stale tick survives a reload or
        // release.
        handler.removeCallbacks(ticker);
        if (playing) {
            playing = false;
            pausePlayer(shortPlayer);
            pausePlayer(longPlayer);
        }
    }

    private static void pausePlayer(MediaPlayer player) {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public final void seekTo(int newPosition) {
        if (!ready) {
            return;
        }
        // Clamped to 0 through the mix length: -200 gives 0, and 20000 in a 12000 ms mix gives
        // 12000.
        position = Math.max(0, Math.min(newPosition, getDuration()));
        seekPlayers(position);
        if (playing) {
            clockStart = SystemClock.elapsedRealtime() - position;
            // While playing, the short player pauses when the seek lands at or past its end and
            // starts again when it lands back inside; the long player keeps its own state.
            if (position >= shortDuration) {
                pausePlayer(shortPlayer);
            } else if (!shortPlayer.isPlaying()) {
                shortPlayer.start();
            }
        }
        notifyPosition();
    }

    private void seekPlayers(int target) {
        // Each player is clamped to its own length, so in longest mode a position past the short
        // end parks the short player at its end.
        shortPlayer.seekTo(Math.min(target, shortDuration));
        longPlayer.seekTo(Math.min(target, longDuration));
    }

    void tick() {
        if (!playing) {
            return;
        }
        int current = getCurrentPosition();
        // At the end the mix stops and rewinds to 0, reports play state and position, then calls
        // onMixStopped; it does not loop.
        if (current >= getDuration()) {
            stopPlayback();
            position = 0;
            seekPlayers(0);
            notifyPlaying();
            notifyPosition();
            for (AudioMixListener listener : new ArrayList<>(listeners)) {
                listener.onMixStopped();
            }
            return;
        }
        applyVolumes();
        notifyPosition();
        handler.postDelayed(ticker, TICK);
    }

    /**
     * Returns a multiplier from 0 to 1 from a position in ms and fades in seconds, and the lower
     * of the two ramps wins. Example: fadeIn 2 at 500 ms gives 0.25; fadeOut 3 in a 10000 ms mix
     * at 8500 ms leaves 1500 ms, giving 0.5.
     */
    private float fadeFactor(int current) {
        float factor = 1.0f;
        int duration = getDuration();
        if (fadeIn > 0 && current < fadeIn * 1000) {
            factor = Math.min(factor, current / (fadeIn * 1000));
        }
        if (fadeOut > 0 && duration - current < fadeOut * 1000) {
            factor = Math.min(factor, Math.max(0, duration - current) / (fadeOut * 1000));
        }
        return factor;
    }

    private void applyVolumes() {
        // No players exist before ready, so nothing is set.
        if (!ready) {
            return;
        }
        float factor = fadeFactor(getCurrentPosition());
        // Capped at 1, the top of the MediaPlayer volume range: a play volume of 1.6 at full fade
        // plays at 1.
        float s = Math.min(1.0f, shortPlayVolume * factor);
        float l = Math.min(1.0f, longPlayVolume * factor);
        shortPlayer.setVolume(s, s);
        longPlayer.setVolume(l, l);
    }

    public final void setFade(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        applyVolumes();
    }

    public final void setShortVolume(float volume) {
        shortVolume = volume;
    }

    public final void setLongVolume(float volume) {
        longVolume = volume;
    }

    public final void setShortPlayVolume(float volume) {
        shortPlayVolume = volume;
        applyVolumes();
    }

    public final void setLongPlayVolume(float volume) {
        longPlayVolume = volume;
        applyVolumes();
    }

    /**
     * Sets the track volumes and plays each at its volume times mix.
     */
    public final void setMixVolume(float mix, float shortVolume, float longVolume) {
        // Example: mix 0.5 with track volumes 1 and 0.8 plays the tracks at 0.5 and 0.4 before the
        // fade.
        this.shortVolume = shortVolume;
        this.longVolume = longVolume;
        shortPlayVolume = shortVolume * mix;
        longPlayVolume = longVolume * mix;
        applyVolumes();
    }

    public final void release() {
        stopPlayback();
        // released stays set, so an open still running for this player has its result released in
        // onOpened instead of installed.
        released = true;
        ready = false;
        releasePlayers();
    }

    private void releasePlayers() {
        if (shortPlayer != null) {
            shortPlayer.release();
            shortPlayer = null;
        }
        if (longPlayer != null) {
            longPlayer.release();
            longPlayer = null;
        }
    }

    private void notifyPlaying() {
        for (AudioMixListener listener : new ArrayList<>(listeners)) {
            listener.onPlayingChanged(playing);
        }
    }

    private void notifyPosition() {
        int duration = getDuration();
        int current = getCurrentPosition();
        for (AudioMixListener listener : new ArrayList<>(listeners)) {
            listener.onPositionChanged(duration, current);
        }
    }
}
