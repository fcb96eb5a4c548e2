/*
 * Stands in for the BASSenc add-on of the BASS audio library (un4seen.com), whose native library
 * is not available. Only the start of a user encoder is kept: it gives out a handle for an
 * ENCODERPROC callback, which encodes the PCM it gets in place (with LameMp3Enc or FAACenc,
 * both backed by FFmpeg) and writes the result itself.
 */
package com.un4seen.bass;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class BASSenc {
    /** Encodes length bytes of PCM in buffer in place; length -1 means the encoder is freed. */
    public interface ENCODERPROC {
        int ENCODERPROC(int handle, int channel, ByteBuffer buffer, int length, int maxout, Object user);
    }

    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    /** Starts an encoder on channel for proc. Returns its handle, 0 on failure. */
    public static int BASS_Encode_StartUser(int handle, String filename, int flags, ENCODERPROC proc, Object user) {
        if (proc == null) {
            return 0;
        }
        return NEXT_HANDLE.getAndIncrement();
    }
}
