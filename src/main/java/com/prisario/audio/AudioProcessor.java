package com.prisario.audio;

import android.os.Handler;
import android.os.Looper;

import com.prisario.audio.pool.AudioProcessPool;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the audio jobs: process(outputPath) runs onProcess on the pool with an encoder for
 * outputPath, and reports prepare, progress, completion, cancel and error to the listeners on the
 * handler. The output format follows the file extension, else setAudioFormat (1 wav, 2 mp3, 3 aac,
 * 4 flac, 5 m4a).
 */
public class AudioProcessor {
    /** Job events, delivered on the processor's handler. */
    public interface OnStateListener {
        void onPrepare(AudioProcessor processor);

        void onUpdateProgress(AudioProcessor processor, int progress);

        void onCompletion(AudioProcessor processor);

        void onCancelled(AudioProcessor processor);

        void onError(AudioProcessor processor, int errorCode);
    }

    /** Error code for a failure that has no FFmpeg code. */
    public static final int ERROR_UNKNOWN = -1;

    protected final Handler mHandler;
    protected volatile boolean isCancel;
    protected volatile long mHandle;
    private final CopyOnWriteArrayList<OnStateListener> listeners = new CopyOnWriteArrayList<>();
    protected int audioFormat;
    protected int bitrate = 192000;
    protected int sampleRate = 44100;
    protected int channels = 2;
    protected float fadeIn;
    protected float fadeOut;
    protected float tempo = 1;
    private FFmpegAudio.PcmSink sink;
    private boolean sinkFinished;
    private int lastProgress = -1;

    public AudioProcessor() {
        this(null);
    }

    public AudioProcessor(Handler handler) {
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void addOnStateListener(OnStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnStateListener(OnStateListener listener) {
        listeners.remove(listener);
    }

    public void setAudioFormat(int format) {
        audioFormat = format;
    }

    /** Bit rate in bits per second (values under 1000 are taken as kbps). */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate > 0 && bitrate < 1000 ? bitrate * 1000 : bitrate;
    }

    public void setSampleRate(int sampleRate) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
    }

    /** Fade-in of the output in seconds. */
    public void setFadeIn(float fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** Fade-out of the output in seconds. */
    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    /** Playback speed of the output without pitch change (0.5 to 2 in the app). */
    public void setTempo(float tempo) {
        this.tempo = tempo > 0 ? tempo : 1;
    }

    public void cancel() {
        isCancel = true;
    }

    /** Cancels the job that holds handle. */
    protected final void cancel(long handle) {
        AudioCodec.Slot slot = AudioCodec.slot(handle);
        Object owner = slot != null && slot.owner != null ? slot.owner.get() : null;
        if (owner instanceof AudioProcessor) {
            ((AudioProcessor) owner).isCancel = true;
        }
    }

    /** A new job handle owned by the processor in owner. */
    protected final long create(WeakReference<?> owner, int type) {
        return AudioCodec.create(owner);
    }

    /** Starts the job on the pool; the result is written to outputPath. */
    public void process(final String outputPath) {
        AudioProcessPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runProcess(outputPath);
            }
        });
    }

    /** The job itself: decodes its sources and passes the PCM to doEncode. */
    protected void onProcess() throws IOException {
    }

    final void runProcess(String outputPath) {
        long handle = create(new WeakReference<>(this), 0);
        FFmpegAudio.Encoder encoder = null;
        int error = 0;
        try {
            if (!isCancel) {
                encoder = new FFmpegAudio.Encoder(outputPath, audioFormat, sampleRate, channels, bitrate);
                AudioCodec.attach(handle, encoder);
                sink = tempo != 1 ? new FFmpegAudio.Tempo(encoder, encoder.getSampleRate(), encoder.getChannels(), tempo) : encoder;
                sinkFinished = false;
                lastProgress = -1;
                mHandle = handle;
                post(0, 0);
                onProcess();
                if (!sinkFinished) {
                    doEncode(null, 0, null, 0);
                }
            }
        } catch (DecodingException e) {
            e.printStackTrace();
            error = e.getErrorCode() != 0 ? e.getErrorCode() : ERROR_UNKNOWN;
        } catch (Throwable e) {
            e.printStackTrace();
            error = ERROR_UNKNOWN;
        } finally {
            if (encoder != null) {
                encoder.close();
            }
            AudioCodec.release(handle);
            mHandle = 0;
            sink = null;
        }
        if (error != 0 || isCancel) {
            new File(outputPath).delete();
        }
        post(error != 0 ? 4 : isCancel ? 3 : 2, error);
    }

    /**
     * Encodes frames frames of interleaved 16-bit PCM from input; a null input flushes and closes
     * the output. output and maxOutputSize are not needed: the encoder writes the file itself.
     */
    protected final void doEncode(byte[] input, int frames, byte[] output, int maxOutputSize) throws IOException {
        if (sink == null || sinkFinished) {
            return;
        }
        if (input == null) {
            sinkFinished = true;
            sink.finish();
        } else if (frames > 0) {
            sink.write(input, frames);
        }
    }

    /** Reports position/total as a percentage, only when the percentage changes. */
    protected final void publishOptimizedProgress(long total, long position) {
        int progress = total > 0 ? (int) Math.min(100, Math.max(0, position * 100 / total)) : 0;
        if (progress != lastProgress) {
            lastProgress = progress;
            post(1, progress);
        }
    }

    /** The sample rate that the output is encoded in (valid during onProcess). */
    protected final int getOutputSampleRate() {
        return AudioCodec.getParami(mHandle, AudioCodec.KEY_SAMPLE_RATE);
    }

    /** The channel count of the output (valid during onProcess). */
    protected final int getOutputChannels() {
        return AudioCodec.getParami(mHandle, AudioCodec.KEY_CHANNELS);
    }

    private void post(final int what, final int arg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnStateListener listener : listeners) {
                    switch (what) {
                        case 0:
                            listener.onPrepare(AudioProcessor.this);
                            break;
                        case 1:
                            listener.onUpdateProgress(AudioProcessor.this, arg);
                            break;
                        case 2:
                            listener.onCompletion(AudioProcessor.this);
                            break;
                        case 3:
                            listener.onCancelled(AudioProcessor.this);
                            break;
                        default:
                            listener.onError(AudioProcessor.this, arg);
                            break;
                    }
                }
            }
        });
    }

    /** One input of a merge, mix or transcode: a range of a file (ms) and its volume. */
    static final class Source {
        final String path;
        final int startPos;
        final int endPos;
        final float volume;

        Source(String path, int startPos, int endPos, float volume) {
            this.path = path;
            this.startPos = startPos;
            this.endPos = endPos;
            this.volume = volume;
        }
    }

    /** An open decoder of source, placed at its start; length[0] gets its frames (-1 unknown). */
    static FFmpegAudio.Decoder open(Source source, int sampleRate, int channels, long[] length) throws IOException {
        FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(source.path, sampleRate, channels);
        int duration = decoder.getDuration();
        int start = AudioUtils.correctStartPos(source.startPos, duration);
        if (start > 0 && !decoder.seek(start)) {
            decoder.close();
            throw new DecodingException(decoder.getErrorCode(), "Can't seek " + source.path);
        }
        int end = source.endPos;
        if (end <= start && duration > 0) {
            end = duration;
        } else if (duration > 0 && end > duration) {
            end = duration;
        }
        length[0] = end > start ? (long) (end - start) * sampleRate / 1000 : -1;
        return decoder;
    }

    /** Reads up to frames frames, fewer only at the end of the source. */
    static int readFully(FFmpegAudio.Decoder decoder, byte[] buffer, int frames) throws IOException {
        int done = 0;
        while (done < frames) {
            int n = decoder.read(buffer, done, frames - done);
            if (n < 0) {
                throw new DecodingException(n, "Decode failed: " + FFmpegAudio.errorText(n));
            }
            if (n == 0) {
                break;
            }
            done += n;
        }
        return done;
    }
}
