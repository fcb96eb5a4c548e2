/*
 * Shared part of the LameMp3Enc and FAACenc stand-ins (see BASSenc): encodes 16-bit PCM in place
 * through FFmpeg and hands back raw codec frames.
 */
package com.un4seen.bass;

import com.prisario.audio.FFmpegAudio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public abstract class PcmFrameEncoder {
    private final int channels;
    private final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    private FFmpegAudio.Encoder encoder;
    private byte[] input = new byte[0];
    private byte[] pending = new byte[0];

    PcmFrameEncoder(String codec, int sampleRate, int channels, int kbps) throws Exception {
        this.channels = channels;
        // Values under 1000 are kbps (the app passes 96 to 320).
        int bitRate = kbps > 0 && kbps < 1000 ? kbps * 1000 : kbps;
        encoder = new FFmpegAudio.Encoder(encoded, codec, sampleRate, channels, bitRate);
    }

    /**
     * Encodes the first length bytes of PCM in buffer and puts up to maxout bytes of encoded data
     * at its start; more is kept for the next call. Returns the bytes put, -1 on failure.
     */
    public int encode(ByteBuffer buffer, int length, int maxout) {
        if (encoder == null) {
            return -1;
        }
        try {
            int frames = length / (channels * 2);
            if (input.length < length) {
                input = new byte[length];
            }
            ByteBuffer source = buffer.duplicate();
            source.position(0);
            source.get(input, 0, frames * channels * 2);
            encoder.write(input, frames);
            byte[] out = encoded.toByteArray();
            encoded.reset();
            byte[] all = new byte[pending.length + out.length];
            System.arraycopy(pending, 0, all, 0, pending.length);
            System.arraycopy(out, 0, all, pending.length, out.length);
            int n = Math.min(all.length, Math.min(maxout, buffer.capacity()));
            ByteBuffer target = buffer.duplicate();
            target.clear();
            target.put(all, 0, n);
            buffer.limit(Math.max(buffer.limit(), n));
            pending = java.util.Arrays.copyOfRange(all, n, all.length);
            return n;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void release() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
