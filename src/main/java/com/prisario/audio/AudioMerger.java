/*
 * Joins decoded sources end to end into one encoded output, in two passes. The first pass opens
 * each source only to measure its frame count, and sums the output length by adding the gap and
 * subtracting the overlap at each join. That total sizes the fade and the progress. The second
 * pass decodes each source in chunks and applies its volume. Before each source it either inserts
 * silence or blends the held-back end of the previous source into its start. Every frame leaves
 * through emit, in output order.
 */
package com.prisario.audio;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Joins its sources one after another. With a cross time each source overlaps the next one by
 * that many seconds and the two are cross-faded; with an interval time silence is put between
 * them. Each source has its own volume; fades apply to the whole output.
 */
public class AudioMerger extends AudioProcessor {
    private static final int CHUNK = 4096;
    /**
     * Package-visible so AudioMixer reuses the list; list order is play order.
     */
    final ArrayList<Source> sources = new ArrayList<>();
    private float crossSecond;
    private float intervalSecond;

    public AudioMerger(Handler handler) {
        super(handler);
    }

    /** Adds the range startPos..endPos (ms; endPos 0 or less means to the end) of path. */
    public void addAudioSource(String path, int startPos, int endPos, float volume) {
        sources.add(new Source(path, startPos, endPos, volume));
    }

    public int getSourceCount() {
        return sources.size();
    }

    /**
     * Negative values become 0. A positive cross time clears the interval, so the last positive
     * setter wins, while 0 leaves the other setting as it was.
     */
    public void setCrossSecond(float seconds) {
        crossSecond = Math.max(0, seconds);
        if (crossSecond > 0) {
            intervalSecond = 0;
        }
    }

    public void setIntervalSecond(float seconds) {
        intervalSecond = Math.max(0, seconds);
        if (intervalSecond > 0) {
            crossSecond = 0;
        }
    }

    @Override
    protected void onProcess() throws IOException {
        // Rate and channels are what the encoder actually uses, so every decoder resamples to
        // them.
        final int rate = getOutputSampleRate();
        final int channels = getOutputChannels();
        final int bytesPerFrame = channels * 2;
        final int count = sources.size();
        final long cross = (long) (crossSecond * rate);
        final long gap = (long) (intervalSecond * rate);
        long[] length = new long[1];
        long[] lengths = new long[count];
        long total = 0;
        for (int i = 0; i < count; i++) {
            FFmpegAudio.Decoder decoder = open(sources.get(i), rate, channels, length);
            decoder.close();
            lengths[i] = Math.max(0, length[0]);
            // Each join adds the gap and subtracts an overlap no longer than either neighbour;
            // unknown lengths count as 0. Example: 441000 and 220500 frames with an 88200-frame
            // cross give 441000 + 220500 - 88200 = 573300.
            total += lengths[i] + (i > 0 ? gap - Math.min(cross, Math.min(lengths[i], lengths[i - 1])) : 0);
        }
        AudioFadeHelper fade = new AudioFadeHelper(rate, fadeIn, fadeOut, (int) (total * 1000 / Math.max(1, rate)));
        long written = 0;
        byte[] tail = new byte[0];
        int tailFrames = 0;
        for (int i = 0; i < count && !isCancel; i++) {
            Source source = sources.get(i);
            FFmpegAudio.Decoder decoder = open(source, rate, channels, length);
            try {
                // An unknown length (-1) reads until the decoder returns 0.
                long remaining = length[0] >= 0 ? length[0] : Long.MAX_VALUE;
                if (tailFrames > 0) {
                    // Cross-fade: the held back end of the previous source fades out while the
                    // start of this one fades in.
                    byte[] head = new byte[tailFrames * bytesPerFrame];
                    // A short source may give fewer frames than the tail; the rest of the tail
                    // then fades against silence.
                    int headFrames = readFully(decoder, head, (int) Math.min(tailFrames, remaining));
                    AudioUtils.processGain(head, headFrames, channels, source.volume);
                    // The blended head frames are used up here, so the chunk loop below continues
                    // after them.
                    remaining -= headFrames;
                    for (int f = 0; f < tailFrames; f++) {
                        // Weights lie strictly between 0 and 1, and w plus 1 - w is 1; for 3 tail
                        // frames w is 0.25, 0.5, 0.75.
                        double w = (f + 1.0) / (tailFrames + 1.0);
                        for (int c = 0; c < channels; c++) {
                            int at = (f * channels + c) * 2;
                            double sample = sample(tail, at) * (1 - w) + (f < headFrames ? sample(head, at) * w : 0);
                            put(tail, at, sample);
                        }
                    }
                    // The overlap is emitted once, matching the overlap subtracted from total.
                    written = emit(fade, tail, tailFrames, channels, written, total);
                    tailFrames = 0;
                } else if (i > 0 && gap > 0) {
                    byte[] silence = new byte[CHUNK * bytesPerFrame];
                    // The gap goes out in CHUNK pieces with the remainder last: 10000 frames go
                    // out as 4096, 4096, 1808.
                    for (long left = gap; left > 0 && !isCancel; left -= CHUNK) {
                        java.util.Arrays.fill(silence, (byte) 0);
                        written = emit(fade, silence, (int) Math.min(CHUNK, left), channels, written, total);
                    }
                }
                // The last cross frames of a source that has a successor are held back for the
                // cross-fade.
                int holdBack = i < count - 1 && cross > 0 ? (int) Math.min(cross, lengths[i + 1]) : 0;
                int chunk = Math.max(CHUNK, holdBack);
                // Room for the held-back frames plus one full chunk read behind them.
                byte[] hold = new byte[(chunk + holdBack) * bytesPerFrame];
                int holdFrames = 0;
                while (remaining > 0 && !isCancel) {
                    int n = readFully(decoder, hold, holdFrames, (int) Math.min(chunk, remaining));
                    if (n == 0) {
                        break;
                    }
                    remaining -= n;
                    // Only the newly read frames get the volume; held frames already have it.
                    gain(hold, holdFrames, n, channels, source.volume);
                    holdFrames += n;
                    // Everything but the last holdBack frames is emitted. Example with holdBack
                    // 5000 and chunk 5000: the first read gives 5000 frames and nothing goes out;
                    // the second makes 10000, emits 5000 and moves the last 5000 to the front.
                    if (holdFrames > holdBack) {
                        int out = holdFrames - holdBack;
                        written = emit(fade, hold, out, channels, written, total);
                        // System.arraycopy copes with the overlapping ranges inside the same
                        // array.
                        System.arraycopy(hold, out * bytesPerFrame, hold, 0, holdBack * bytesPerFrame);
                        holdFrames = holdBack;
                    }
                }
                if (holdFrames > 0 && holdBack > 0) {
                    // Trimmed copy, since hold is allocated anew for each source.
                    tail = java.util.Arrays.copyOf(hold, holdFrames * bytesPerFrame);
                    tailFrames = holdFrames;
                } else if (holdFrames > 0) {
                    written = emit(fade, hold, holdFrames, channels, written, total);
                }
            } finally {
                decoder.close();
            }
        }
        if (tailFrames > 0 && !isCancel) {
            emit(fade, tail, tailFrames, channels, written, total);
        }
    }

    /**
     * Overload of the base readFully that fills from a frame offset. It loops because a decoder
     * read can return fewer frames, and a negative result becomes a DecodingException carrying the
     * FFmpeg code.
     */
    static int readFully(FFmpegAudio.Decoder decoder, byte[] buffer, int offset, int frames) throws IOException {
        int done = 0;
        while (done < frames) {
            int n = decoder.read(buffer, offset + done, frames - done);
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

    /**
     * The fade helper tracks its own position, so frames must pass here in output order; the
     * caller threads the returned count back in.
     */
    final long emit(AudioFadeHelper fade, byte[] pcm, int frames, int channels, long written, long total) throws IOException {
        fade.process(pcm, frames, channels);
        doEncode(pcm, frames, null, 0);
        written += frames;
        publishOptimizedProgress(total, written);
        return written;
    }

    static void gain(byte[] pcm, int offset, int frames, int channels, float volume) {
        if (volume == 1) {
            return;
        }
        int at = offset * channels * 2;
        for (int i = 0; i < frames * channels; i++, at += 2) {
            put(pcm, at, sample(pcm, at) * volume);
        }
    }

    static int sample(byte[] pcm, int at) {
        // Little-endian read; the short cast restores the sign.
        return (short) ((pcm[at] & 0xFF) | (pcm[at + 1] << 8));
    }

    static void put(byte[] pcm, int at, double value) {
        // Rounds, then clamps to the 16-bit range, so 40000.4 becomes 32767.
        int sample = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
        pcm[at] = (byte) sample;
        pcm[at + 1] = (byte) (sample >> 8);
    }
}
