/*
 * Process-wide singleton that plays one audio stream at a time through a MediaPlayer. Public calls
 * such as play and stop mostly queue messages to a PlayerHandler on a private HandlerThread, which
 * then calls startPlayback, pause or release. The MediaPlayer callbacks and that thread change the
 * same package-visible fields. The state field holds 0 after release, 1 while starting or playing,
 * 2 after pause and 3 on completion. Listener callbacks and toasts are posted to the main thread,
 * and a self-rescheduling message 5 drives progress updates while playing.
 */
package app.download;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.media.session.AppHelpers;

import app.editor.EditorManager;
import app.util.MainThreadExecutor;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public final class AudioPlayer {
    private static AudioPlayer instance;
    private HandlerThread handlerThread;
    private Handler handler;
    MediaPlayer mediaPlayer;
    /**
     * Set true by PreparedListener and cleared by stop and release. Position and isPlaying report
     * real values only while it is true.
     */
    boolean prepared;
    Audio currentAudio;
    int state;
    /**
     * Taken from the last play call and read for toast strings, so play must run before
     * startPlayback or the error paths can reach it.
     */
    Context context;
    /**
     * Shared with the notifier runnables, which iterate it on the main thread. addListener skips
     * duplicates.
     */
    ArrayList listeners;

    static {
        "JohnDoe_".concat(AudioPlayer.class.getSimpleName());
    }

    /**
     * The handler is bound to the started thread's looper, so every queued message runs off the
     * main thread.
     */
    private AudioPlayer() {
        mediaPlayer = null;
        currentAudio = null;
        state = 0;
        listeners = new ArrayList();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            this.handlerThread.start();
        }

        if (handler == null) {
            handler = new PlayerHandler(this, this.handlerThread.getLooper());
        }

    }

    /**
     * The next progress message is queued only while playing, so pausing or stopping ends the
     * chain. The delay comes from AppHelpers.progressInterval of the duration.
     */
    static void scheduleProgressUpdate(AudioPlayer p) {
        MediaPlayer mp = p.mediaPlayer;
        if (mp != null) {
            if (mp.isPlaying()) {
                Handler handler = p.handler;
                // arg1 carries the duration and arg2 the position read now, so the position a
                // listener receives is the one from one interval before delivery.
                Message msg = handler.obtainMessage(5, mp.getDuration(), mp.getCurrentPosition());
                long interval = AppHelpers.progressInterval(mp.getDuration());
                handler.sendMessageDelayed(msg, interval);
            }
        }
    }

    /**
     * Chooses between toggling the loaded track and loading a new one. For example, calling play
     * twice with the same path while state is 1 pauses on the second call, and a third call
     * resumes through start.
     */
    public final void play(BaseActivity activity, Audio a) {
        context = activity;
        // When the path matches the loaded audio, prepared or still preparing, the existing player
        // is reused instead of being reloaded.
        if (mediaPlayer != null && (prepared || state == 1) && a != null && currentAudio != null && a.getPath() != null && a.getPath().equals(currentAudio.getPath())) {
            if (state == 1) {
                // Play on a playing track pauses it.
                postPause();
            } else {
                EditorManager.getInstance().reset();
                mediaPlayer.start();
                state = 1;
                int id = currentAudio.getId();
                String path = currentAudio.getPath();
                notifyStateChanged(id, state, path);
            }
        } else {
            // stop only queues message 0, and the handler runs messages in order, so the old
            // player is released before the message 1 below loads the new audio.
            if (mediaPlayer != null) {
                stop();
            }

            Message msg = new Message();
            msg.obj = a;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler thread for message 1. It reuses or creates the MediaPlayer, sets the
     * resolved url as data source and prepares asynchronously. State becomes 1 and listeners are
     * notified before preparation ends, so isPreparing stays true until PreparedListener fires.
     */
    public final void startPlayback(Audio audio) {
        currentAudio = audio;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (currentAudio == null) {
            MainThreadExecutor.getInstance().post(new ToastRunnable(this, context.getString(R.string.music_file_not_valid)));
        } else {
            try {
                EditorManager.getInstance().reset();
                AudioPlayer player = this;
                mediaPlayer.setDataSource(app.common.ServerAddress.resolve(player.currentAudio.getUrl()));
                mediaPlayer.setOnPreparedListener(new PreparedListener(player, audio));
                // Here notifyStateChanged sees isPlaying false because preparation has not
                // finished, so no progress message is queued yet; PreparedListener starts that
                // chain.
                player.state = 1;
                int id = player.currentAudio.getId();
                String path = player.currentAudio.getPath();
                player.notifyStateChanged(id, player.state, path);
                mediaPlayer.setOnCompletionListener(new CompletionListener(player));
                mediaPlayer.setOnErrorListener(new ErrorListener(player));
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                MainThreadExecutor.getInstance().post(new ToastRunnable(this, context.getString(R.string.play_fail)));
                stop();
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked lazy creation under the class lock; the first call also starts the handler
     * thread.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized(AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }

        return instance;
    }

    public final void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns 0 until prepared, so polling during preparation reports the start.
     */
    public final int getPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public final Audio getCurrentAudio() {
        return currentAudio;
    }

    public final int getState() {
        return state;
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && prepared ? mediaPlayer.isPlaying() : false;
    }

    public final boolean isPrepared() {
        return prepared;
    }

    /** A stream has been handed to the player but is not ready to play yet. */
    public final boolean isPreparing() {
        return mediaPlayer != null && !prepared;
    }

    /**
     * For state 1 it queues one progress message if already playing; any other state removes
     * pending message 5, which ends the progress chain. Every call posts a PlayStartNotifier to
     * the main thread.
     */
    public final void notifyStateChanged(int id, int state, String path) {
        if (state == 1) {
            // Callers pass state 1 only while mediaPlayer is set, since it is used here without a
            // null check.
            MediaPlayer mp = mediaPlayer;
            if (mp.isPlaying()) {
                Handler handler = this.handler;
                Message msg = handler.obtainMessage(5, mp.getDuration(), mp.getCurrentPosition());
                handler.sendMessageDelayed(msg, AppHelpers.progressInterval(mp.getDuration()));
            }
        } else {
            handler.removeMessages(5);
        }

        MainThreadExecutor.getInstance().post(new PlayStartNotifier(this, id, path, state));
    }

    /** Queues message 2, which the handler thread turns into pause. */
    public final void postPause() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Runs on the handler thread for message 2. It does nothing unless the player is actually
     * playing, so a pause during preparation is dropped.
     */
    public final void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = 2;
            if (currentAudio != null) {
                int id = currentAudio.getId();
                String path = currentAudio.getPath();
                notifyStateChanged(id, state, path);
            }
        }
    }

    public final void removeListener(PlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Clears prepared at once so getPosition and isPlaying report idle immediately, while the
     * actual release happens later on the handler thread.
     */
    public final void stop() {
        prepared = false;
        handler.sendEmptyMessage(0);
    }

    /**
     * Runs for message 0. It stops if playing, releases and drops the MediaPlayer, sets state 0
     * and notifies with the old audio before clearing it. With no MediaPlayer only prepared
     * changes.
     */
    public final void release() {
        prepared = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
            state = 0;
            if (currentAudio != null) {
                int id = currentAudio.getId();
                String path = currentAudio.getPath();
                notifyStateChanged(id, state, path);
                currentAudio = null;
            }
        }
    }
}
