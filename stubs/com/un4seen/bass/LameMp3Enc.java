/*
 * Stands in for the native LAME MP3 encoder used with BASSenc (see BASSenc): MP3 through FFmpeg's
 * libmp3lame.
 */
package com.un4seen.bass;

public final class LameMp3Enc extends PcmFrameEncoder {
    private LameMp3Enc(int sampleRate, int channels, int kbps) throws Exception {
        super("mp3", sampleRate, channels, kbps);
    }

    /** An MP3 encoder for 16-bit PCM, or null if none can be opened. */
    public static LameMp3Enc create(int sampleRate, int channels, int kbps) {
        try {
            return new LameMp3Enc(sampleRate, channels, kbps);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
