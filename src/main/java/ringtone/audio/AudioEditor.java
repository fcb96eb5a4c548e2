package ringtone.audio;

import android.os.Looper;

import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue that runs render jobs one at a time. Job events may arrive on any thread; they are
 * reposted to the main thread and handed to the AudioTaskListeners there:
 * start -> onCancelled(audio), progress -> onProgress, done -> onComplete, error -> onPrepare,
 * cancel -> onCancel. getTaskCount() counts the jobs still waiting behind the running one.
 */
public final class AudioEditor implements TabLayoutListener {
    private static volatile AudioEditor instance;
    final Object lock = new Object();
    private final LinkedList<RenderJob> queue = new LinkedList<>();
    private final ArrayList<AudioTaskListener> listeners = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final MainThreadExecutor mainThread = MainThreadExecutor.getInstance();
    private RenderJob current;

    private AudioEditor() {
    }

    public static AudioEditor getInstance() {
        if (instance == null) {
            synchronized (AudioEditor.class) {
                if (instance == null) {
                    instance = new AudioEditor();
                }
            }
        }
        return instance;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The job must have been prepared. When nothing runs it starts at once.
     */
    public final void addTask(RenderJob job) {
        synchronized (lock) {
            queue.add(job);
            if (current == null && isMainThread()) {
                processNext();
                return;
            }
        }
        mainThread.post(new SyncRunTask(this));
    }

    /**
     * Starts the next queued job if none runs. Callers hold lock.
     */
    final void processNext() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        final RenderJob job = queue.removeFirst();
        current = job;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                    onTaskError(job.getAudio(), -1);
                    onTaskFinished();
                }
            }
        });
    }

    /**
     * A running job is cancelled through its processor and reports back; a waiting one is dropped
     * with its output.
     */
    public final void cancelTask(Audio audio) {
        RenderJob waiting = null;
        synchronized (lock) {
            if (current != null && audio.equals(current.getAudio())) {
                current.cancel();
                return;
            }
            for (Iterator<RenderJob> it = queue.iterator(); it.hasNext(); ) {
                RenderJob job = it.next();
                if (audio.equals(job.getAudio())) {
                    it.remove();
                    waiting = job;
                    break;
                }
            }
        }
        if (waiting != null) {
            waiting.discard();
            onTaskCancelled(waiting.getAudio());
        }
    }

    /**
     * Drops every waiting job and cancels the running one.
     */
    public final void cancel() {
        ArrayList<RenderJob> dropped;
        RenderJob running;
        synchronized (lock) {
            dropped = new ArrayList<>(queue);
            queue.clear();
            running = current;
        }
        for (RenderJob job : dropped) {
            job.discard();
            onTaskCancelled(job.getAudio());
        }
        if (running != null) {
            running.cancel();
        }
    }

    public final Audio getCurrentAudio() {
        synchronized (lock) {
            return current != null ? current.getAudio() : null;
        }
    }

    /**
     * Never null: an empty Audio stands for "nothing in progress".
     */
    public final Audio getProcessingAudio() {
        Audio audio = getCurrentAudio();
        return audio != null ? audio : new Audio();
    }

    public final boolean isRunning() {
        synchronized (lock) {
            return current != null;
        }
    }

    public final boolean isBusy() {
        synchronized (lock) {
            return current != null || !queue.isEmpty();
        }
    }

    public final int getTaskCount() {
        synchronized (lock) {
            return queue.size();
        }
    }

    public final void addListener(AudioTaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(AudioTaskListener listener) {
        listeners.remove(listener);
    }

    private ArrayList<AudioTaskListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    @Override
    public final void onTaskPrepare(Audio audio) {
        if (!isMainThread()) {
            mainThread.post(new PrepareTask(this, audio));
            return;
        }
        for (AudioTaskListener listener : snapshot()) {
            listener.onCancelled(audio);
        }
    }

    @Override
    public final void onTaskProgress(Audio audio, int progress) {
        if (!isMainThread()) {
            mainThread.post(new ProgressTask(this, audio, progress));
            return;
        }
        for (AudioTaskListener listener : snapshot()) {
            listener.onProgress(audio, progress);
        }
    }

    @Override
    public final void onTaskComplete(Audio audio) {
        if (!isMainThread()) {
            mainThread.post(new DoneTask(this, audio));
            return;
        }
        for (AudioTaskListener listener : snapshot()) {
            listener.onComplete(audio);
        }
    }

    @Override
    public final void onTaskError(Audio audio, int errorCode) {
        if (!isMainThread()) {
            mainThread.post(new ErrorTask(this, audio, errorCode));
            return;
        }
        for (AudioTaskListener listener : snapshot()) {
            listener.onPrepare(audio);
        }
    }

    @Override
    public final void onTaskCancelled(Audio audio) {
        if (!isMainThread()) {
            mainThread.post(new CancelTask(this, audio));
            return;
        }
        for (AudioTaskListener listener : snapshot()) {
            listener.onCancel();
        }
    }

    /**
     * The next job is started from the main thread after the events already posted for this one,
     * so listeners see the finished job before the next one starts.
     */
    @Override
    public final void onTaskFinished() {
        synchronized (lock) {
            current = null;
        }
        mainThread.post(new SyncRunTask(this));
    }
}
