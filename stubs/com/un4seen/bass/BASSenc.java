/*
 * Stands in for the BASSenc add-on of the BASS audio library (un4seen.com), whose native library
 * is not available. Only the user-encoder path is kept: an encoder handle feeds 16-bit PCM to an
 * ENCODERPROC callback, which encodes it in place (with LameMp3Enc or FAACenc, both backed by
 * FFmpeg) and writes the result itself.
 */
package com.un4seen.bass;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BASSenc {
    /** Encodes length bytes of PCM in buffer in place; length -1 means the encoder is freed. */
    public interface ENCODERPROC {
        int ENCODERPROC(int handle, int channel, ByteBuffer buffer, int length, int maxout, Object user);
    }

    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static final Map<Integer, Encoding> ENCODINGS = new ConcurrentHashMap<>();

    private static final class Encoding {
        final int channel;
        final ENCODERPROC proc;
        final Object user;
        ByteBuffer buffer = ByteBuffer.allocateDirect(65536);

        Encoding(int channel, ENCODERPROC proc, Object user) {
            this.channel = channel;
            this.proc = proc;
            this.user = user;
        }
    }

    /** Starts an encoder on channel that hands the data to proc. Returns its handle, 0 on failure. */
    public static int BASS_Encode_StartUser(int handle, String filename, int flags, ENCODERPROC proc, Object user) {
        if (proc == null) {
            return 0;
        }
        int encoder = NEXT_HANDLE.getAndIncrement();
        ENCODINGS.put(encoder, new Encoding(handle, proc, user));
        return encoder;
    }

    /** Sends length bytes of 16-bit PCM from buffer to the encoder. */
    public static boolean BASS_Encode_Write(int handle, ByteBuffer buffer, int length) {
        Encoding encoding = ENCODINGS.get(handle);
        if (encoding == null || length < 0) {
            return false;
        }
        // Output can be a little larger than the input of one call.
        int capacity = Math.max(length + 8192, 65536);
        if (encoding.buffer.capacity() < capacity) {
            encoding.buffer = ByteBuffer.allocateDirect(capacity);
        }
        ByteBuffer work = encoding.buffer;
        work.clear();
        ByteBuffer source = buffer.duplicate();
        source.position(0).limit(length);
        work.put(source);
        work.flip();
        return encoding.proc.ENCODERPROC(handle, encoding.channel, work, length, work.capacity(), encoding.user) >= 0;
    }

    public static boolean BASS_Encode_Write(int handle, byte[] data, int length) {
        return BASS_Encode_Write(handle, ByteBuffer.wrap(data, 0, length), length);
    }

    /** Stops the encoder: the codec is drained through the callback, then it gets length -1. */
    public static boolean BASS_Encode_Stop(int handle) {
        Encoding encoding = ENCODINGS.get(handle);
        if (encoding == null) {
            return false;
        }
        if (encoding.user instanceof PcmFrameEncoder) {
            // The callback gets no data with length -1, so the codec's last frames are handed out
            // by extra calls first (their input is ignored).
            PcmFrameEncoder encoder = (PcmFrameEncoder) encoding.user;
            encoder.finishInput();
            while (encoder.hasPendingOutput()) {
                encoding.buffer.clear();
                encoding.buffer.limit(2);
                if (encoding.proc.ENCODERPROC(handle, encoding.channel, encoding.buffer, 2, encoding.buffer.capacity(), encoding.user) <= 0) {
                    break;
                }
            }
        }
        ENCODINGS.remove(handle);
        encoding.buffer.clear();
        encoding.proc.ENCODERPROC(handle, encoding.channel, encoding.buffer, -1, 0, encoding.user);
        return true;
    }

    public static boolean BASS_Encode_IsActive(int handle) {
        return ENCODINGS.containsKey(handle);
    }
}
