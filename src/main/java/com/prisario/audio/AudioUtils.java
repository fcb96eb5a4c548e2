package com.prisario.audio;

/**
 * Checks and sample helpers of the audio library. PCM is interleaved 16-bit little endian.
 */
public final class AudioUtils {
    private AudioUtils() {
    }

    /**
     * Whether path can be decoded to PCM of the given sample rate and channel count (it opens the
     * file and decodes the first samples).
     */
    public static boolean checkForSupport(String path, int sampleRate, int channels) {
        if (path == null) {
            return false;
        }
        FFmpegAudio.Decoder decoder = null;
        try {
            decoder = new FFmpegAudio.Decoder(path, sampleRate, channels);
            return decoder.read(new byte[1024 * decoder.getChannels() * 2], 1024) > 0;
        } catch (Throwable e) {
            return false;
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
    }

    /** startPos limited to 0..sourceDuration (ms). */
    public static int correctStartPos(int startPos, int sourceDuration) {
        if (startPos < 0) {
            return 0;
        }
        return sourceDuration > 0 && startPos > sourceDuration ? sourceDuration : startPos;
    }

    /** The duration from startPos (ms); 0 or less, or past the end, means up to the end. */
    public static int correctDuration(int startPos, int duration, int sourceDuration) {
        if (sourceDuration <= 0) {
            return Math.max(duration, 0);
        }
        int rest = Math.max(0, sourceDuration - startPos);
        return duration <= 0 || duration > rest ? rest : duration;
    }

    /** Multiplies the samples by gain, clipping at the 16-bit limits. */
    public static void processGain(byte[] pcm, int frames, int channels, float gain) {
        int count = frames * channels * 2;
        for (int i = 0; i + 1 < count; i += 2) {
            int sample = (int) (((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))) * gain);
            if (sample > Short.MAX_VALUE) {
                sample = Short.MAX_VALUE;
            } else if (sample < Short.MIN_VALUE) {
                sample = Short.MIN_VALUE;
            }
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }
}
