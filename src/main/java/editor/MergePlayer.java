/*
 * Lays the clips out on one merged timeline in ms, as per-clip offsets and durations, and drives
 * one MediaPlayer per clip from a wall clock rather than from the players. While playing, the
 * position is elapsedRealtime minus clockStart; when paused, it is the stored position. A
 * main-thread ticker every 50 ms calls sync, which opens players for the clips covering the
 * position, releases the others and reapplies volumes. The ticker also ends playback once the
 * clock passes the total length. List and mode changes pause, re-lay out and resume, so the clock
 * and players stay aligned.
 */
package editor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prisario.ringtone.entity.Audio;

import app.editor.AudioMixPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews a list of audios as one merged track. Play mode 0 joins the clips, 1 leaves
 * intervalTime seconds of silence between them, 2 overlaps neighbours by intervalTime seconds.
 * Each clip plays at its own volume (Audio.getVolume) times the overall volume, with the fades at
 * the ends of the merged track. Positions are ms on the merged timeline.
 */
public final class MergePlayer {
    /**
     * Ticker period in ms. Clip starts and stops are only noticed on ticks, so they can come up to
     * about this late.
     */
    private static final long TICK = 50L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private final ArrayList<Audio> audios = new ArrayList<>();
    /**
     * Start of each clip on the merged timeline, indexed like audios and players.
     */
    private int[] offsets = new int[0];
    private int[] durations = new int[0];
    /**
     * A slot is null while its clip is not covered by the position or could not be opened.
     */
    private MediaPlayer[] players = new MediaPlayer[0];
    private MergePlayerListener listener;
    private int playMode;
    private float intervalTime;
    private float fadeIn;
    private float fadeOut;
    private float volume = 1.0f;
    private boolean playing;
    private int position;
    /**
     * The elapsedRealtime at which timeline position 0 would have played. Meaningful only while
     * playing.
     */
    private long clockStart;

    public final void setListener(MergePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the clips in order. resetPosition moves back to the start.
     */
    public final void setAudioList(List<Audio> list, boolean resetPosition) {
        // Captured before pause, which clears playing.
        boolean wasPlaying = playing;
        pause();
        // The old players belong to the old list's indices, so all of them are released before the
        // array is replaced.
        releasePlayers();
        audios.clear();
        if (list != null) {
            audios.addAll(list);
        }
        players = new MediaPlayer[audios.size()];
        layout();
        // Keeps the position across a list change unless it now lies past the new end.
        if (resetPosition || position > getDuration()) {
            position = 0;
        }
        if (listener != null) {
            listener.onPrepared();
            listener.onPositionChanged(position);
        }
        // Resumes only when the position was kept.
        if (wasPlaying && !resetPosition) {
            play();
        }
    }

    private void layout() {
        int count = audios.size();
        offsets = new int[count];
        durations = new int[count];
        // Interval in ms, for example 1.5 s gives 1500.
        int gap = (int) (intervalTime * 1000);
        int offset = 0;
        for (int i = 0; i < count; i++) {
            durations[i] = Math.max(0, audios.get(i).getDuration());
            if (i > 0) {
                if (playMode == 1) {
                    offset += gap;
                } else if (playMode == 2) {
                    // The overlap is limited by the shorter neighbour. Clips of 4000 and 3000 ms
                    // at 1.5 s get offsets 0 and 2500 in mode 2 (total 5500), or 0 and 5500 in
                    // mode 1 (total 8500).
                    offset -= Math.min(gap, Math.min(durations[i - 1], durations[i]));
                }
            }
            // A clip never starts before the previous one.
            offset = Math.max(offset, i > 0 ? offsets[i - 1] : 0);
            offsets[i] = offset;
            offset += durations[i];
        }
    }

    public final int getDuration() {
        int duration = 0;
        // The latest end over all clips; 0 for an empty list.
        for (int i = 0; i < offsets.length; i++) {
            duration = Math.max(duration, offsets[i] + durations[i]);
        }
        return duration;
    }

    /**
     * position limited to the merged timeline.
     */
    public final int getPositionAt(int position) {
        // In the mode 1 example above, -200 becomes 0 and 9000 becomes 8500.
        return Math.max(0, Math.min(position, getDuration()));
    }

    public final int getPlayMode() {
        return playMode;
    }

    public final float getIntervalTime() {
        return intervalTime;
    }

    public final void setPlayMode(float intervalTime, int playMode) {
        this.intervalTime = intervalTime;
        this.playMode = playMode;
        // Read while the offsets still hold the old layout, then clamped again to the new length.
        // The same ms is kept, not the same spot inside a clip.
        int current = getCurrentPosition();
        boolean wasPlaying = playing;
        pause();
        // Open players are not released here. If playback resumes, play's sync seeks them to their
        // new offsets.
        layout();
        position = getPositionAt(current);
        if (listener != null) {
            listener.onPrepared();
            listener.onPositionChanged(position);
        }
        if (wasPlaying) {
            play();
        }
    }

    public final void setFade(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        // While paused, the fade is computed at the stored position.
        applyVolumes(getCurrentPosition());
    }

    public final void setVolume(float volume) {
        this.volume = volume;
        applyVolumes(getCurrentPosition());
    }

    /**
     * Applies the changed volume of clip index.
     */
    public final void updateClipVolume(int index) {
        // Recomputes the level of every open player, which picks up the clip's new getVolume.
        applyVolumes(getCurrentPosition());
    }

    public final int getCurrentPosition() {
        if (playing) {
            // Clamped, so a clock that has run past the end never reports beyond getDuration.
            return getPositionAt((int) (SystemClock.elapsedRealtime() - clockStart));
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

    /**
     * Pauses, or plays from position.
     */
    public final void togglePlayFrom(int position) {
        if (playing) {
            pause();
        } else {
            seekTo(position);
            play();
        }
    }

    private void play() {
        if (playing || audios.isEmpty()) {
            return;
        }
        // Playing from the very end starts over at 0.
        if (position >= getDuration()) {
            position = 0;
        }
        // Backdates the clock so that elapsedRealtime minus clockStart equals position right now.
        clockStart = SystemClock.elapsedRealtime() - position;
        playing = true;
        // reposition is true so that players still open from an earlier pause seek to the resume
        // point.
        sync(position, true);
        if (listener != null) {
            listener.onPlayingChanged(true);
        }
        // The first tick runs on the next main-thread pass instead of after 50 ms.
        handler.post(ticker);
    }

    public final void pause() {
        if (!playing) {
            return;
        }
        // Must be read before playing is cleared, because getCurrentPosition uses the clock only
        // while playing.
        position = getCurrentPosition();
        playing = false;
        // Ends the ticker chain; tick also returns at once when playing is false.
        handler.removeCallbacks(ticker);
        for (MediaPlayer player : players) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    /**
     * Pauses and goes back to the start.
     */
    public final void stop() {
        pause();
        position = 0;
        // Unlike pause, this frees every player; the next play reopens only the clips it needs.
        releasePlayers();
        if (listener != null) {
            listener.onPositionChanged(0);
        }
    }

    public final void seekTo(int newPosition) {
        position = getPositionAt(newPosition);
        if (playing) {
            // Re-anchors the clock at the new position. Without this, the next tick would jump
            // back to the old clock time.
            clockStart = SystemClock.elapsedRealtime() - position;
            sync(position, true);
        }
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    public final void release() {
        pause();
        releasePlayers();
        listener = null;
    }

    private void releasePlayers() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].release();
                players[i] = null;
            }
        }
    }

    /**
     * Starts the clips that cover current and stops the others. reposition seeks running clips
     * to current too.
     */
    private void sync(int current, boolean reposition) {
        for (int i = 0; i < audios.size(); i++) {
            // The range is half-open: a clip with offset 2500 and duration 3000 covers 2500 to
            // 5499 ms.
            boolean active = current >= offsets[i] && current < offsets[i] + durations[i];
            MediaPlayer player = players[i];
            if (active) {
                if (player == null) {
                    // Opened on the main thread, on the first sync that reaches the clip. If the
                    // open returns null, the slot stays null and the next sync tries again.
                    player = AudioMixPlayer.open(audios.get(i));
                    players[i] = player;
                    if (player == null) {
                        continue;
                    }
                    // Starts inside the clip by its distance from the clip's offset. A clip at
                    // offset 2500 reached at 2600 ms starts 100 ms in.
                    player.seekTo(current - offsets[i]);
                    player.start();
                } else if (reposition) {
                    // A clip that already ran to its end is only restarted by a seek.
                    player.seekTo(current - offsets[i]);
                    if (!player.isPlaying()) {
                        player.start();
                    }
                }
            } else if (player != null) {
                // Clips the position has left or not yet reached are released, not paused;
                // reaching them again reopens them.
                player.release();
                players[i] = null;
            }
        }
        applyVolumes(current);
    }

    private void applyVolumes(int current) {
        int duration = getDuration();
        float factor = 1.0f;
        // Fades in over the first fadeIn seconds: with fadeIn 2, the factor at 500 ms is 0.25.
        if (fadeIn > 0 && current < fadeIn * 1000) {
            factor = Math.min(factor, current / (fadeIn * 1000));
        }
        // Fades out toward the merged end: with duration 8500 and fadeOut 1, the factor at 8000 ms
        // is 0.5. When both fades apply, the lower factor wins.
        if (fadeOut > 0 && duration - current < fadeOut * 1000) {
            factor = Math.min(factor, Math.max(0, duration - current) / (fadeOut * 1000));
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // Clip volume times overall volume times fade, capped at 1. For example 1.5 × 0.8
                // × 0.5 gives 0.6.
                float level = Math.min(1.0f, audios.get(i).getVolume() * volume * factor);
                players[i].setVolume(level, level);
            }
        }
    }

    void tick() {
        if (!playing) {
            return;
        }
        int current = getCurrentPosition();
        // Reaching the end releases every player, returns to 0 and tells the listener, without
        // going through pause.
        if (current >= getDuration()) {
            playing = false;
            position = 0;
            releasePlayers();
            if (listener != null) {
                listener.onPlayingChanged(false);
                listener.onPositionChanged(0);
            }
            return;
        }
        // No reposition here, so running players keep their own pace; only newly covered clips are
        // opened and seeked.
        sync(current, false);
        if (listener != null) {
            listener.onPositionChanged(current);
        }
        // The only place that reschedules, so the chain stops at the end or when pause removes it.
        handler.postDelayed(ticker, TICK);
    }
}
