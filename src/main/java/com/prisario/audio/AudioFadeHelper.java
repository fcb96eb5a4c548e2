package com.prisario.audio;

/**
 * Applies a linear fade-in at the start and a fade-out at the end of a run of 16-bit PCM frames
 * that are passed in order. When both fades are longer than the run they are shortened in
 * proportion.
 */
public final class AudioFadeHelper {
    private final long totalFrames;
    private final long fadeInFrames;
    private final long fadeOutFrames;
    private long position;

    /** fadeIn and fadeOut in seconds, duration in ms. */
    public AudioFadeHelper(int sampleRate, float fadeIn, float fadeOut, int duration) {
        totalFrames = Math.max(0, (long) duration * sampleRate / 1000);
        long in = (long) (Math.max(0, fadeIn) * sampleRate);
        long out = (long) (Math.max(0, fadeOut) * sampleRate);
        if (totalFrames > 0 && in + out > totalFrames) {
            double scale = (double) totalFrames / (in + out);
            in = (long) (in * scale);
            out = (long) (out * scale);
        }
        fadeInFrames = in;
        fadeOutFrames = totalFrames > 0 ? out : 0;
    }

    public long getTotalFrameLength() {
        return totalFrames;
    }

    public void process(byte[] pcm, int frames, int channels) {
        long fadeOutStart = totalFrames - fadeOutFrames;
        if (position >= fadeInFrames && (fadeOutFrames == 0 || position + frames <= fadeOutStart)) {
            position += frames;
            return;
        }
        for (int f = 0; f < frames; f++) {
            long p = position + f;
            double gain = 1;
            if (p < fadeInFrames) {
                gain = (double) p / fadeInFrames;
            }
            if (fadeOutFrames > 0 && p >= fadeOutStart) {
                gain = Math.min(gain, Math.max(0, (double) (totalFrames - p) / fadeOutFrames));
            }
            if (gain < 1) {
                for (int c = 0; c < channels; c++) {
                    int i = (f * channels + c) * 2;
                    int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                    sample = (int) (sample * gain);
                    pcm[i] = (byte) sample;
                    pcm[i + 1] = (byte) (sample >> 8);
                }
            }
        }
        position += frames;
    }
}
