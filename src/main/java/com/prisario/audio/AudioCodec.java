package com.prisario.audio;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handle based access to the decoders and encoders of the audio library. A handle is a positive
 * long; 0 means none. Parameters are read and written by key.
 */
public final class AudioCodec {
    public static final String KEY_SAMPLE_RATE = "key_sample_rate";
    public static final String KEY_CHANNELS = "key_channels";
    public static final String KEY_DURATION = "key_duration";
    public static final String KEY_BIT_RATE = "key_bit_rate";
    public static final String KEY_FRAME_SIZE = "key_frame_size";
    public static final String KEY_MAX_OUTPUT_SIZE = "key_max_output_size";
    public static final String KEY_RESAMPLE_SAMPLE_RATE = "key_resample_sample_rate";
    public static final String KEY_RESAMPLE_CHANNELS = "key_resample_channels";
    /** Error code of an operation on a released or unknown handle. */
    public static final int ERROR_INVALID_HANDLE = Integer.MIN_VALUE + 2;

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Slot> SLOTS = new ConcurrentHashMap<>();

    static final class Slot {
        final boolean encoder;
        WeakReference<?> owner;
        int resampleRate;
        int resampleChannels;
        FFmpegAudio.Decoder decoder;
        FFmpegAudio.Encoder encoderImpl;
        int errorCode;

        Slot(boolean encoder) {
            this.encoder = encoder;
        }
    }

    private AudioCodec() {
    }

    /** A new decoder (false) or encoder (true) handle. */
    public static long create(boolean encoder) {
        long handle = NEXT_HANDLE.getAndIncrement();
        SLOTS.put(handle, new Slot(encoder));
        return handle;
    }

    /** An encoder handle that belongs to owner (an AudioProcessor). */
    static long create(WeakReference<?> owner) {
        long handle = create(true);
        SLOTS.get(handle).owner = owner;
        return handle;
    }

    static Slot slot(long handle) {
        return SLOTS.get(handle);
    }

    static void attach(long handle, FFmpegAudio.Encoder encoder) {
        Slot slot = SLOTS.get(handle);
        if (slot != null) {
            slot.encoderImpl = encoder;
        }
    }

    /** Opens path for decoding, resampled as set with the resample keys (source format if unset). */
    public static boolean open(long handle, String path, int flags) {
        Slot slot = SLOTS.get(handle);
        if (slot == null || slot.encoder) {
            return false;
        }
        if (slot.decoder != null) {
            slot.decoder.close();
            slot.decoder = null;
        }
        try {
            slot.decoder = new FFmpegAudio.Decoder(path, slot.resampleRate, slot.resampleChannels);
            return true;
        } catch (DecodingException e) {
            slot.errorCode = e.getErrorCode();
        } catch (Throwable e) {
            slot.errorCode = Integer.MIN_VALUE + 1;
        }
        return false;
    }

    public static int getParami(long handle, String key) {
        Slot slot = SLOTS.get(handle);
        if (slot == null) {
            return 0;
        }
        FFmpegAudio.Decoder decoder = slot.decoder;
        FFmpegAudio.Encoder encoder = slot.encoderImpl;
        switch (key) {
            case KEY_SAMPLE_RATE:
                return decoder != null ? decoder.getSampleRate() : encoder != null ? encoder.getSampleRate() : slot.resampleRate;
            case KEY_CHANNELS:
                return decoder != null ? decoder.getChannels() : encoder != null ? encoder.getChannels() : slot.resampleChannels;
            case KEY_DURATION:
                return decoder != null ? decoder.getDuration() : 0;
            case KEY_BIT_RATE:
                return decoder != null ? decoder.getBitRate() : 0;
            case KEY_FRAME_SIZE:
                return encoder != null ? encoder.getFrameSize() : 1024;
            case KEY_MAX_OUTPUT_SIZE:
                // Room for one codec frame of PCM plus the largest compressed frame.
                return encoder != null ? encoder.getFrameSize() * encoder.getChannels() * 2 + 7200 : 16384;
            case KEY_RESAMPLE_SAMPLE_RATE:
                return slot.resampleRate;
            case KEY_RESAMPLE_CHANNELS:
                return slot.resampleChannels;
            default:
                return 0;
        }
    }

    public static void setParami(long handle, String key, int value) {
        Slot slot = SLOTS.get(handle);
        if (slot == null) {
            return;
        }
        if (KEY_RESAMPLE_SAMPLE_RATE.equals(key)) {
            slot.resampleRate = value;
        } else if (KEY_RESAMPLE_CHANNELS.equals(key)) {
            slot.resampleChannels = value;
        }
    }

    /** Moves the decoder to ms. */
    public static boolean seek(long handle, int ms) {
        Slot slot = SLOTS.get(handle);
        if (slot == null || slot.decoder == null) {
            return false;
        }
        if (!slot.decoder.seek(ms)) {
            slot.errorCode = slot.decoder.getErrorCode();
            return false;
        }
        return true;
    }

    /**
     * Reads up to frames frames of interleaved 16-bit PCM. Returns the frames read, 0 at the end or
     * a negative error code.
     */
    public static int read(long handle, byte[] buffer, int frames) {
        Slot slot = SLOTS.get(handle);
        if (slot == null || slot.decoder == null) {
            return ERROR_INVALID_HANDLE;
        }
        int n = slot.decoder.read(buffer, frames);
        if (n < 0) {
            slot.errorCode = n;
        }
        return n;
    }

    public static int getErrorCode(long handle) {
        Slot slot = SLOTS.get(handle);
        return slot == null ? ERROR_INVALID_HANDLE : slot.errorCode;
    }

    /** Closes what the handle holds; the handle is invalid afterwards. */
    public static void release(long handle) {
        Slot slot = SLOTS.remove(handle);
        if (slot != null && slot.decoder != null) {
            slot.decoder.close();
        }
    }
}
