/*
 * Loads wave data for one audio at a time and hands the result to the main thread. If load is
 * called while a load runs, it sets the cancel flag and stores only the newest request.
 * processPending then clears the busy state and posts that request as a ReloadTask. Decoders poll
 * isCancelled through the DecodeCallback interface, and progress and results reach listeners
 * through tasks posted to the main thread. The lock guards loading and pending; cancelled is read
 * and written without it.
 */
package app.editor;

import app.audio.WaveData;
import app.codec.DecodeConfig;
import app.concurrent.BackgroundExecutor;
import app.decode.AudioDecoder;
import app.decode.DecodeCallback;
import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.ArrayList;

public final class WaveLoader implements DecodeCallback {
    private final Object lock = new Object();
    final ArrayList listeners = new ArrayList();
    /**
     * The cancel flag that decoders read through isCancelled(). It is set by a newer load, by
     * cancel() and by release().
     */
    boolean cancelled;
    private final PlayerController repository;
    /**
     * Holds only the newest request; each call made while busy replaces the previous one.
     */
    private PendingLoad pending;
    private boolean loading = false;

    public WaveLoader(PlayerController repository) {
        this.repository = repository;
    }

    public final void load(Audio audio, boolean autoPlay) {
        synchronized (lock) {
            // For example, if A is loading and B then C arrive, both set cancelled and C ends up
            // pending. processPending later posts C, and B is never loaded.
            if (!loading) {
                loading = true;
                cancelled = false;
                pending = null;
                BackgroundExecutor.getExecutor().execute(new LoadWaveTask(this, audio, autoPlay));
            } else {
                cancelled = true;
                pending = new PendingLoad(audio, autoPlay);
            }
        }
    }

    // Falls back to decoding the audio into a cached file when its wave data can't be read directly.
    static void loadWave(WaveLoader loader, Audio audio, boolean isLocal) {
        // Path changes are made on audio2, and audio2 is what is accepted and posted.
        Audio audio2 = audio.copy();
        WaveData waveData = WaveData.load(audio.getPath(), loader);
        // Only local files fall back to a converted copy kept at AudioCache's path for this audio.
        if (waveData == null && isLocal) {
            File file = new File(AudioCache.getConvertedPath(audio));
            if (file.exists()) {
                waveData = WaveData.load(file.getAbsolutePath(), loader);
                if (waveData != null) {
                    audio2.setOriginalPath(audio2.getPath());
                    audio2.setPath(file.getAbsolutePath());
                }
            }
            if (waveData == null) {
                // Tasks are posted to the main thread before and after the decode into the cache
                // file, and the wave is then read from that file.
                MainThreadExecutor.getInstance().post(new ShowLoadingTask(loader, 1));
                new AudioDecoder().decode(audio2, file, new DecodeConfig(), loader);
                audio2.setOriginalPath(audio2.getPath());
                audio2.setPath(file.getAbsolutePath());
                MainThreadExecutor.getInstance().post(new WaveLoadedTask(loader));
                waveData = WaveData.load(audio2.getPath(), loader);
            }
        }
        // A cancellation during decoding also ends here.
        if (loader.cancelled || waveData == null) {
            throw new IllegalStateException("Failed to load the wave data.");
        }
        // A load the repository rejects, or one cancelled after reading, throws CancelledException
        // rather than the failure exception.
        if (!loader.repository.accept(audio2) || loader.cancelled) {
            throw new CancelledException();
        }
        MainThreadExecutor.getInstance().post(new WaveReadyTask(loader, audio2, waveData));
    }

    public final void cancel() {
        cancelled = true;
    }

    /**
     * Stops the running load and drops the listeners.
     */
    public final void release() {
        cancelled = true;
        listeners.clear();
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }


    public final boolean isLoading() {
        return loading;
    }

    public final void notifyProgress(int progress) {
        MainThreadExecutor.getInstance().post(new NotifyProgressTask(this, progress));
    }

    @Override
    public final void onProgress(int progress, Object obj) {
        Audio audio = (Audio) obj;
        MainThreadExecutor.getInstance().post(new ProgressTask(this, progress));
    }

    static void processPending(WaveLoader wave) {
        // loading is cleared under the lock, so a load call racing with this one either becomes
        // the new pending request or starts fresh.
        synchronized (wave.lock) {
            wave.loading = false;
            if (wave.pending != null) {
                Audio audio = wave.pending.audio;
                boolean autoPlay = wave.pending.autoPlay;
                MainThreadExecutor.getInstance().post(new ReloadTask(wave, audio, autoPlay));
                wave.pending = null;
            }
        }
    }

    public final void addListener(ProgressListener listener) {
        // A listener already registered is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }
}
