/*
 * Mixes all sources on top of each other from their starts. Every decoder is opened first. Each
 * round reads up to CHUNK frames from every source that still has frames, adds the volume-scaled
 * samples into an int sum, clamps the sum into out and emits it. The rounds stop when no source
 * gives a frame. The output and the fade length follow the longest measured source.
 */
package com.prisario.audio;

import android.os.Handler;

import java.io.IOException;

/**
 * Plays its sources on top of each other from the start, each with its own range and volume. The
 * output lasts as long as the longest source; fades apply to the whole output.
 */
public class AudioMixer extends AudioMerger {
    private static final int CHUNK = 4096;

    public AudioMixer(Handler handler) {
        super(handler);
    }

    @Override
    protected void onProcess() throws IOException {
        final int rate = getOutputSampleRate();
        final int channels = getOutputChannels();
        final int count = sources.size();
        FFmpegAudio.Decoder[] decoders = new FFmpegAudio.Decoder[count];
        long[] remaining = new long[count];
        long[] length = new long[1];
        long total = 0;
        try {
            for (int i = 0; i < count; i++) {
                decoders[i] = open(sources.get(i), rate, channels, length);
                remaining[i] = length[0] >= 0 ? length[0] : Long.MAX_VALUE;
                total = Math.max(total, Math.max(0, length[0]));
            }
            AudioFadeHelper fade = new AudioFadeHelper(rate, fadeIn, fadeOut, (int) (total * 1000 / Math.max(1, rate)));
            byte[] part = new byte[CHUNK * channels * 2];
            byte[] out = new byte[CHUNK * channels * 2];
            // An int sum keeps several loud sources from wrapping before put clamps them.
            int[] sum = new int[CHUNK * channels];
            long written = 0;
            while (!isCancel) {
                java.util.Arrays.fill(sum, 0);
                int frames = 0;
                for (int i = 0; i < count; i++) {
                    if (remaining[i] <= 0) {
                        continue;
                    }
                    int n = readFully(decoders[i], part, 0, (int) Math.min(CHUNK, remaining[i]));
                    // A read of 0 retires the source, even if its measured length said more.
                    remaining[i] = n == 0 ? 0 : remaining[i] - n;
                    float volume = sources.get(i).volume;
                    for (int s = 0; s < n * channels; s++) {
                        sum[s] += Math.round(sample(part, s * 2) * volume);
                    }
                    // The round lasts as long as the longest read; shorter sources leave zeros
                    // from the cleared sum.
                    frames = Math.max(frames, n);
                }
                if (frames == 0) {
                    break;
                }
                for (int s = 0; s < frames * channels; s++) {
                    put(out, s * 2, sum[s]);
                }
                written = emit(fade, out, frames, channels, written, total);
            }
        } finally {
            // Entries stay null when an open failed partway.
            for (FFmpegAudio.Decoder decoder : decoders) {
                if (decoder != null) {
                    decoder.close();
                }
            }
        }
    }
}
