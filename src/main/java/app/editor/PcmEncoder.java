/*
 * Passes raw PCM from a BASS user encoder to the builder's output stream: init starts the encoder
 * on the builder's stream, and BASS then hands each block to ENCODERPROC.
 */
package app.editor;

import com.un4seen.bass.BASSenc;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the 16-bit PCM as it comes, without encoding.
 */
final class PcmEncoder extends EncoderBase {
    @Override
    public final int ENCODERPROC(int handle, int channel, ByteBuffer buffer, int length, int user, Object encoder) {
        if (length > 0) {
            writeBuffer(buffer, length);
        } else if (length == -1) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    @Override
    protected final void init(EncoderBuilder builder) {
        handle = BASSenc.BASS_Encode_StartUser(builder.streamHandle, null, 32, this, null);
        if (handle == 0) {
            throw new IllegalStateException("Failed to create pcm encode handle.");
        }
        // Set only after the handle exists; blocks arriving earlier are dropped by writeBuffer's
        // null check.
        outputStream = builder.outputStream;
    }
}
