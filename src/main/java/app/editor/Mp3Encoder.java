/*
 * Encodes a BASS stream to MP3 through a LameMp3Enc object and writes the output to the builder's
 * stream. EncoderBuilder.build calls init, which creates the native encoder, starts a BASSenc user
 * encoder with this object as callback and the LameMp3Enc as user data, then keeps the builder's
 * output stream. BASS calls ENCODERPROC for each block, and a length of -1 releases the encoder
 * and flushes the stream.
 */
package app.editor;

import com.un4seen.bass.BASSenc;
import com.un4seen.bass.LameMp3Enc;

import java.io.IOException;
import java.nio.ByteBuffer;

final class Mp3Encoder extends EncoderBase {
    @Override
    public final int ENCODERPROC(int handle, int channel, ByteBuffer buffer, int length, int user, Object encoder) {
        LameMp3Enc mp3Encoder = (LameMp3Enc) encoder;
        if (mp3Encoder == null) {
            return -1;
        } else if (length > 0) {
            // The count encode returns becomes both the number of bytes written from buffer and
            // the return value.
            length = mp3Encoder.encode(buffer, length, user);
            writeBuffer(buffer, length);
            return length;
        } else if (length == -1) {
            // Releasing here means no further encode call may use this object. A flush failure is
            // printed only.
            mp3Encoder.release();

            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return length;
        } else {
            return length;
        }
    }

    @Override
    protected final void init(EncoderBuilder builder) {
        LameMp3Enc mp3 = LameMp3Enc.create(builder.sampleRate, builder.channels, androidx.work.c0_2.a(builder.quality));
        if (mp3 == null) {
            throw new IllegalStateException("Failed to open MP3 encoder.");
        } else {
            handle = BASSenc.BASS_Encode_StartUser(builder.streamHandle, null, 32, this, mp3);
            // If the start fails, the freshly created encoder is released before the exception,
            // since nothing else holds it.
            if (handle == 0) {
                mp3.release();
                throw new IllegalStateException("Failed to create MP3 encode handle.");
            } else {
                outputStream = builder.outputStream;
            }
        }
    }
}
