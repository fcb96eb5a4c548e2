/*
 * Turns the messages a subclass sends to handler into AudioListener calls on the main thread and
 * keeps the progress loop running: a play-state message of true sends one progress message at
 * once, and each progress message queues the next one PROGRESS_INTERVAL ms later for as long as
 * isPlaying holds. Completion and error messages first report playing as false to each listener.
 * Listeners sit in a CopyOnWriteArrayList, so a callback may add or remove listeners without
 * disturbing the loop over them.
 */
package app.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the players. handler runs on the main thread and turns the messages of the subclass
 * into listener calls: 1 play state (obj Boolean), 2 progress (arg1 seek offset, arg2 position),
 * 3 completed, 4 error (arg1 code). While playing, progress repeats every PROGRESS_INTERVAL ms.
 */
public abstract class BasePlayer {
    protected static final long PROGRESS_INTERVAL = 100L;
    protected final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatch(msg);
            return true;
        }
    });

    public abstract int getCurrentPosition();

    public abstract int getSeekOffset();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void play();

    void dispatch(Message msg) {
        switch (msg.what) {
            case 1: {
                // A missing or non-Boolean obj counts as not playing.
                boolean playing = Boolean.TRUE.equals(msg.obj);
                for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                    ((AudioListener) it.next()).setPlaying(playing);
                }
                if (playing) {
                    // Queued progress is dropped before one is sent, so repeated play messages
                    // leave a single loop running rather than several.
                    handler.removeMessages(2);
                    handler.obtainMessage(2, getSeekOffset(), getCurrentPosition()).sendToTarget();
                }
                break;
            }
            case 2: {
                for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                    ((AudioListener) it.next()).onProgress(msg.arg1, msg.arg2);
                }
                // The loop ends by itself once the subclass stops playing; no message is needed to
                // stop it.
                if (isPlaying()) {
                    handler.sendMessageDelayed(handler.obtainMessage(2, getSeekOffset(), getCurrentPosition()), PROGRESS_INTERVAL);
                }
                break;
            }
            case 3: {
                for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                    AudioListener listener = (AudioListener) it.next();
                    listener.setPlaying(false);
                    // The seek offset is passed as both values, so listeners see the position at
                    // the end of the loaded length before onPlayCompleted.
                    listener.onProgress(getSeekOffset(), getSeekOffset());
                    listener.onPlayCompleted();
                }
                break;
            }
            case 4: {
                for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                    AudioListener listener = (AudioListener) it.next();
                    listener.setPlaying(false);
                    listener.onPlayError(msg.arg1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Duplicate listeners are ignored.
     */
    public final void addListener(AudioListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(AudioListener listener) {
        listeners.remove(listener);
    }

    /**
     * Overridable; togglePlayback always routes through it.
     */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public final void togglePlayback() {
        togglePlay();
    }
}
