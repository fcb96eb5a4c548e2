/*
 * Records 16-bit mono PCM from the microphone at 44100 Hz through one shared instance. open
 * creates the AudioRecord and a stream to a temporary PCM file in the cache folder. start launches
 * a reader thread that appends each buffer to that file and keeps one peak level per buffer, and
 * pause stops the reader and the recorder but keeps both open, so a later start appends to the
 * same take. finish closes them and writes a WAV file on another thread, reporting the saved Audio
 * after a media scan; cancel closes them and deletes the PCM. lock guards what callers and the
 * reader share, levels is locked on itself, and recording and pcmBytes are volatile.
 */
package app.editor;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The recorder. open prepares the microphone and a temporary PCM file, start and pause switch
 * recording, finish writes the take as a WAV file and reports it; cancel discards it. Listener
 * calls come on the main thread.
 */
public final class AudioEditor {
    /**
     * Also used for the WAV header and the duration; at 16-bit mono this makes 88200 bytes per
     * second.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Level values kept for the wave view.
     */
    private static final int MAX_LEVELS = 300;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built editor.
     */
    private static volatile AudioEditor instance;
    /**
     * Guards record, pcmFile, pcmStream and thread across caller threads.
     */
    private final Object lock = new Object();
    /**
     * Iterated over a copy, so a listener may add or remove listeners during its callback.
     */
    private final ArrayList<EditorListener> listeners = new ArrayList<>();
    private final MainThreadExecutor executor = MainThreadExecutor.getInstance();
    private AudioRecord record;
    private File pcmFile;
    private FileOutputStream pcmStream;
    private Thread thread;
    private volatile boolean recording;
    /**
     * Bytes written to the PCM file in the current take; only the reader thread adds to it, and
     * getDuration reads it from any thread.
     */
    private volatile long pcmBytes;
    /**
     * Newest peak levels, capped at MAX_LEVELS; locked on itself because the reader thread fills
     * it while cancel clears it.
     */
    private final LinkedList<Integer> levels = new LinkedList<>();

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

    /**
     * Returns false when the microphone cannot be opened (no permission or busy).
     */
    public final boolean open(Context context) {
        synchronized (lock) {
            // An editor that is already open is reused, so a second open continues the same take.
            if (record != null) {
                return true;
            }
            try {
                // Uses the platform's minimum buffer size, raised to 4096 bytes when smaller,
                // which is the amount readLoop reads at a time.
                int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // An AudioRecord that could not be set up is released here, and open returns
                // false.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    return false;
                }
                // Every open uses the same file name, and FileOutputStream truncates it, so any
                // PCM left from an earlier take is overwritten.
                pcmFile = new File(android.support.v4.media.session.AppHelpers.cacheFolder(), "temp_record.pcm");
                File parent = pcmFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                pcmStream = new FileOutputStream(pcmFile);
                // A new take starts with zero length and an empty wave.
                pcmBytes = 0;
                levels.clear();
                record = audioRecord;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public final boolean isStarted() {
        return record != null;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Recorded length in ms.
     */
    public final int getDuration() {
        // Converts bytes to ms at 2 bytes per sample; for example, 441000 bytes gives 441000 *
        // 1000 / 88200 = 5000 ms.
        return (int) (pcmBytes * 1000L / (SAMPLE_RATE * 2L));
    }

    public final void start() {
        synchronized (lock) {
            // Does nothing before open or while already recording.
            if (record == null || recording) {
                return;
            }
            try {
                record.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Set before the thread starts, so readLoop's loop condition holds on its first check.
            recording = true;
            // The thread keeps its own reference, so it reads the recorder it was started with
            // even after record is cleared.
            final AudioRecord audioRecord = record;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(audioRecord);
                }
            }, "AudioRecorder");
            thread.start();
        }
        // Posted to the main-thread executor after the lock is released.
        executor.post(new KeepPlayingTask(this, true));
    }

    public final void resume() {
        start();
    }

    public final void pause() {
        Thread reader;
        synchronized (lock) {
            if (!recording) {
                return;
            }
            // Clearing recording ends readLoop after its current read; the thread is then joined
            // outside the lock.
            recording = false;
            reader = thread;
            thread = null;
            try {
                // A failure to stop is only printed, so the pause still completes.
                record.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Joining outside the lock avoids holding it for up to a second while the reader finishes.
        join(reader);
        executor.post(new KeepPlayingTask(this, false));
    }

    private static void join(Thread reader) {
        // Skips the join when called on the reader thread itself, which would otherwise wait for
        // itself.
        if (reader != null && reader != Thread.currentThread()) {
            try {
                // Waits at most 1000 ms; if the reader is still running by then, pause goes on
                // anyway.
                reader.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    void readLoop(AudioRecord audioRecord) {
        byte[] buffer = new byte[4096];
        while (recording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            // Zero or negative results are skipped and the read is tried again.
            if (read <= 0) {
                continue;
            }
            int peak = 0;
            // Samples are little-endian: the low byte is masked to unsigned and the high byte
            // keeps its sign; bytes 0x00 and 0x80 give -32768, whose absolute value as an int is
            // 32768.
            for (int i = 0; i + 1 < read; i += 2) {
                int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                if (sample > peak) {
                    peak = sample;
                }
            }
            try {
                pcmStream.write(buffer, 0, read);
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure ends this thread's reading, and later audio is neither stored
                // nor counted.
                break;
            }
            pcmBytes += read;
            LinkedList<Integer> copy;
            synchronized (levels) {
                // One level per read of up to 4096 bytes, which is about 2048 samples or 46 ms;
                // the oldest levels are dropped beyond MAX_LEVELS.
                levels.add(peak);
                while (levels.size() > MAX_LEVELS) {
                    levels.removeFirst();
                }
                // A copy is posted so the main thread never reads the list that the reader keeps
                // changing.
                copy = new LinkedList<>(levels);
            }
            // Short.MAX_VALUE is passed as the top of the level range, together with the duration
            // so far.
            executor.post(new ListTask(this, copy, Short.MAX_VALUE, getDuration()));
        }
    }

    /**
     * Stops recording and writes the take to the record folder as WAV on a background thread;
     * the saved audio then reaches the listeners.
     */
    public final void finish(Context context) {
        // Stops the reader first, so the PCM stream takes no more writes before it is closed.
        pause();
        final File pcm;
        // Read before saving, since loadAudio later resets pcmBytes.
        final int duration = getDuration();
        synchronized (lock) {
            pcm = closeRecord();
        }
        // Without an open recorder there is no take to save.
        if (pcm == null) {
            return;
        }
        // The saving thread keeps only the application context.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveTake(appContext, pcm, duration);
            }
        }, "RecordSaver").start();
    }

    /**
     * Discards the take.
     */
    public final void cancel(Context context) {
        pause();
        File pcm;
        synchronized (lock) {
            pcm = closeRecord();
        }
        if (pcm != null) {
            pcm.delete();
        }
        // Resets length and wave, so getDuration reads 0 and the next take starts empty.
        pcmBytes = 0;
        synchronized (levels) {
            levels.clear();
        }
    }

    /**
     * The caller must hold lock; this releases the recorder and closes the stream but leaves
     * pcmFile for the caller to save or delete.
     */
    private File closeRecord() {
        if (record == null) {
            return null;
        }
        record.release();
        record = null;
        try {
            pcmStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pcmStream = null;
        return pcmFile;
    }

    void saveTake(Context context, File pcm, int duration) {
        // The file name is built from the current local time, down to the second.
        String name = "Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File out = new File(android.support.v4.media.session.AppHelpers.cutterFolder(), name + ".wav");
        try {
            File parent = out.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // On a write failure the partial WAV is deleted and nothing is reported; the finally
            // block deletes the PCM in both cases.
            writeWav(pcm, out);
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
            return;
        } finally {
            pcm.delete();
        }
        final Audio audio = new Audio();
        // Stays -1 unless the media scan returns a content uri, whose id then replaces it.
        audio.setId(-1);
        audio.setTitle(name);
        audio.setName(name);
        audio.setDisplayName(name + ".wav");
        audio.setPath(out.getAbsolutePath());
        audio.setExtension("wav");
        audio.setFormat("wav");
        audio.setMimeType("audio/wav");
        audio.setFolder(out.getParent());
        audio.setArtist("RingtoneMaker");
        audio.setAlbum("RingtoneMaker");
        audio.setType(data.AudioRepository2.TYPE_RECORD);
        audio.setSize(out.length());
        audio.setDuration(duration);
        audio.setSampleRate(SAMPLE_RATE);
        audio.setDateAdded(System.currentTimeMillis());
        // Listeners receive the audio only after the scan completes, and it is posted through the
        // main-thread executor.
        MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()}, new String[]{"audio/wav"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    audio.setId((int) ContentUris.parseId(uri));
                }
                executor.post(new AudioTask(AudioEditor.this, audio));
            }
        });
    }

    private static void writeWav(File pcm, File out) throws IOException {
        // dataLength is the PCM byte count; the RIFF size is 36 plus that count, so 88200 bytes of
        // PCM give 88236.
        long dataLength = pcm.length();
        RandomAccessFile wav = new RandomAccessFile(out, "rw");
        try {
            // Drops any old content when out already exists.
            wav.setLength(0);
            wav.writeBytes("RIFF");
            // RandomAccessFile writes big-endian, so reverseBytes turns each number into the
            // little-endian order WAV uses.
            wav.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            // Format 1 (PCM) and 1 channel, then the rate, a byte rate of 44100 * 2 = 88200, a
            // block align of 2 and 16 bits per sample.
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataLength));
            java.io.FileInputStream in = new java.io.FileInputStream(pcm);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    wav.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } finally {
            wav.close();
        }
    }

    public final void addListener(EditorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(EditorListener listener) {
        listeners.remove(listener);
    }

    final void loadAudio(Audio audio) {
        // Resets the recorded length, so getDuration reads 0 once a saved take is handed to
        // listeners.
        pcmBytes = 0;
        // Iterates over a copy, so listeners may add or remove themselves during the callback
        // without breaking this loop.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.onRecordSaved(audio);
        }
    }

    final void keepPlaying(boolean playing) {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.setRecording(playing);
        }
    }

    final void processList(LinkedList list, int max, int duration) {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.onRecordData(list, max, duration);
        }
    }
}
