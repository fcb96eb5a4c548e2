/*
 * Stands in for the native FAAC encoder used with BASSenc (see BASSenc): AAC-LC in ADTS frames
 * through FFmpeg's aac encoder.
 */
package com.un4seen.bass;

public final class FAACenc extends PcmFrameEncoder {
    private FAACenc(int sampleRate, int channels, int kbps) throws Exception {
        super("aac", sampleRate, channels, kbps);
    }

    /** An AAC encoder for 16-bit PCM, or null if none can be opened. */
    public static FAACenc create(int sampleRate, int channels, int kbps) {
        try {
            return new FAACenc(sampleRate, channels, kbps);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
