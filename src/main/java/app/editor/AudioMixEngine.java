/*
 * Prepares a list of audios on one background thread so they can be played and rendered. Each
 * entry whose file cannot be read is reported as failed and dropped. One whose extension is not in
 * PLAYABLE is decoded to a copy at AudioCache.getConvertedPath, and a missing duration is read
 * from the file's metadata. start launches prepareAll, which works through the list in order and,
 * unless cancelled, reports finish and then hands the readied list to listeners; cancel stops the
 * run between entries and cancels a running decode. Every listener call is posted through
 * MainThreadExecutor, and start is ignored while a run is in progress.
 */
package app.editor;

import android.media.MediaMetadataRetriever;

import app.util.MainThreadExecutor;
import com.prisario.audio.AudioProcessor;
import com.prisario.audio.AudioTranscoder;
import com.prisario.ringtone.entity.Audio;
import editor.MixEngineListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Readies a list of audios for playback and rendering on a background thread: a format the
 * player cannot open is decoded to a WAV copy in the cache (AudioCache), and a missing duration
 * is read from the file. Listeners hear about it on the main thread and get the readied list.
 */
public final class AudioMixEngine {
    /**
     * Extensions, compared lowercase, whose files are passed on as they are; any other extension,
     * or none, sends the file through transcode.
     */
    private static final String[] PLAYABLE = {"mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "amr", "3gp", "mp4", "opus", "mid", "midi", "mkv", "ts", "imy", "ota", "rtttl", "xmf"};
    private final ArrayList<MixEngineListener> listeners = new ArrayList<>();
    private final MainThreadExecutor executor = MainThreadExecutor.getInstance();
    /**
     * running, cancelled and transcoder are written by the caller's thread and by the worker
     * thread, hence volatile. transcoder holds the decode in progress so cancel can reach it, and
     * is null between decodes.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile AudioTranscoder transcoder;

    public final void addListener(MixEngineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(MixEngineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces every listener by this one.
     */
    public final void setListener(MixEngineListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final boolean isRunning() {
        return running;
    }

    public final void setAudios(List<Audio> audios) {
        start(audios);
    }

    /**
     * A second start while a run is in progress is dropped, not queued. The list is copied, so
     * later changes to the caller's list do not affect the run, but the Audio objects are shared:
     * a playable entry with no duration gets it set on the caller's own object.
     */
    public final void start(List<Audio> audios) {
        if (running) {
            return;
        }
        running = true;
        cancelled = false;
        final ArrayList<Audio> source = audios != null ? new ArrayList<>(audios) : new ArrayList<Audio>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareAll(source);
            }
        }, "AudioMixEngine").start();
    }

    public final void cancel() {
        cancelled = true;
        AudioTranscoder current = transcoder;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Takes the text after the last dot: "Song.MP3" gives "mp3" and passes, while "ringtone" gives
     * "" and fails. A null path would throw here, which prepareAll rules out first.
     */
    static boolean isPlayable(Audio audio) {
        String path = audio.getPath();
        int dot = path.lastIndexOf('.');
        String extension = dot >= 0 ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
        for (String playable : PLAYABLE) {
            if (playable.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread. Entries that fail are left out of the result rather than ending
     * the run, so the list handed on may be shorter than the input.
     */
    void prepareAll(List<Audio> source) {
        ArrayList<Audio> result = new ArrayList<>();
        try {
            for (Audio audio : source) {
                // Checked before each entry. Returning here skips the finished and list messages,
                // and the finally block posts the stopped message instead.
                if (cancelled) {
                    return;
                }
                if (audio.getPath() == null || !new File(audio.getPath()).canRead()) {
                    post(1, audio, 0);
                    continue;
                }
                Audio ready = audio;
                if (!isPlayable(audio)) {
                    ready = transcode(audio);
                    if (ready == null) {
                        // A null result after a cancel is not reported as a failure; only the
                        // stopped message follows.
                        if (!cancelled) {
                            post(1, audio, 0);
                        }
                        continue;
                    }
                }
                // The duration stays 0 when the metadata cannot be read.
                if (ready.getDuration() <= 0) {
                    ready.setDuration(readDuration(ready.getPath()));
                }
                result.add(ready);
            }
            if (!cancelled) {
                post(3, null, 0);
                postList(result);
            }
        } catch (Exception e) {
            // Any unexpected exception ends the whole run with one failure message carrying no
            // audio, and the readied list is not delivered.
            e.printStackTrace();
            post(1, null, 0);
        } finally {
            // Cleared before the stopped message is posted, so a listener reacting to that message
            // sees the engine as idle.
            running = false;
            if (cancelled) {
                post(2, null, 0);
            }
        }
    }

    /**
     * Decodes audio into its cache copy unless a copy is already there. Blocks until done.
     */
    private Audio transcode(final Audio audio) {
        // A cached copy over 44 bytes is reused without decoding; a smaller one is decoded again.
        // The returned copy keeps the source path as its original path.
        File converted = new File(AudioCache.getConvertedPath(audio));
        Audio copy = audio.copy();
        copy.setOriginalPath(audio.getPath());
        copy.setPath(converted.getAbsolutePath());
        if (converted.exists() && converted.length() > 44) {
            copy.setSize(converted.length());
            return copy;
        }
        // The start message goes out only when a real decode begins, not for a cache hit.
        post(0, audio, 0);
        final CountDownLatch done = new CountDownLatch(1);
        // Stays -1 unless onCompletion runs; cancel and error leave it there, and the check after
        // the wait turns that into a failure.
        final AtomicInteger outcome = new AtomicInteger(-1);
        AudioTranscoder job = new AudioTranscoder(null);
        job.setDataSource(audio.getPath());
        job.setAudioFormat(1);
        job.addOnStateListener(new AudioProcessor.OnStateListener() {
            @Override
            public void onPrepare(AudioProcessor processor) {
            }

            @Override
            public void onUpdateProgress(AudioProcessor processor, int progress) {
                post(4, audio, progress);
            }

            @Override
            public void onCompletion(AudioProcessor processor) {
                outcome.set(0);
                done.countDown();
            }

            @Override
            public void onCancelled(AudioProcessor processor) {
                done.countDown();
            }

            @Override
            public void onError(AudioProcessor processor, int errorCode) {
                done.countDown();
            }
        });
        // Published before the cancelled check: a cancel that lands before this line is caught by
        // the check, and one that lands after finds this job through the transcoder field.
        transcoder = job;
        if (cancelled) {
            transcoder = null;
            return null;
        }
        job.process(converted.getAbsolutePath());
        try {
            // Blocks the worker thread until one of the three end callbacks counts the latch down.
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the outcome is judged as it stands.
            Thread.currentThread().interrupt();
        }
        transcoder = null;
        if (outcome.get() != 0) {
            // A failed or cancelled decode removes its output so the cache check of a later run
            // does not take it for a finished copy.
            converted.delete();
            return null;
        }
        copy.setSize(converted.length());
        return copy;
    }

    /**
     * Returns the length in ms from the file's metadata, or 0 when the file cannot be opened or
     * has no duration entry, since parsing null throws into the catch. The retriever is released
     * either way.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * kind: 0 start, 1 failed, 2 stopped, 3 finished, 4 progress.
     */
    private void post(final int kind, final Audio audio, final int progress) {
        // The switch runs on the main thread; kinds 2 and 3 both fall to default and call
        // onTranscodeFinished. Listeners are walked over a copy, so a callback may add or remove
        // listeners.
        executor.post(new Runnable() {
            @Override
            public void run() {
                for (MixEngineListener listener : new ArrayList<>(listeners)) {
                    switch (kind) {
                        case 0:
                            listener.onTranscodeStart(audio);
                            break;
                        case 1:
                            listener.onTranscodeFailed(audio);
                            break;
                        case 4:
                            listener.onTranscodeProgress(audio, progress);
                            break;
                        default:
                            listener.onTranscodeFinished();
                            break;
                    }
                }
            }
        });
    }

    private void postList(final List<Audio> audios) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                for (MixEngineListener listener : new ArrayList<>(listeners)) {
                    listener.onAudioListLoaded(audios);
                }
            }
        });
    }
}
