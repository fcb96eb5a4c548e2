/*
 * Encodes the audio of a BASS stream to AAC through a FAAC encoder and writes the encoded bytes to
 * the builder's output stream. EncoderBuilder.build calls init, which creates the FAACenc object
 * and registers this object as the BASSenc user callback, passing the FAACenc object as user data.
 * BASS then calls ENCODERPROC with that object as encoder. The callback writes through the
 * inherited outputStream and writeBuffer.
 */
package app.editor;

import com.un4seen.bass.BASSenc;
import com.un4seen.bass.FAACenc;

import java.io.IOException;
import java.nio.ByteBuffer;

final class AacEncoder extends EncoderBase {
    @Override
    public final int ENCODERPROC(int handle, int channel, ByteBuffer buffer, int length, int user, Object encoder) {
        FAACenc aacEncoder = (FAACenc) encoder;
        if (aacEncoder == null) {
            return -1;
        } else if (length > 0) {
            // length is replaced by the value encode returns, and that many bytes of buffer are
            // written and reported back.
            length = aacEncoder.encode(buffer, length, user);
            writeBuffer(buffer, length);
            return length;
        } else if (length == -1) {
            aacEncoder.release();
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
        FAACenc aac = FAACenc.create(builder.sampleRate, builder.channels, androidx.work.c0_2.a(builder.quality));
        if (aac == null) {
            throw new IllegalStateException("Failed to open aac encoder.");
        }
        handle = BASSenc.BASS_Encode_StartUser(builder.streamHandle, null, 32, this, aac);
        // A zero handle means the encode start failed, so the encoder created above is released
        // before throwing.
        if (handle == 0) {
            aac.release();
            throw new IllegalStateException("Failed to create aac encode handle.");
        } else {
            outputStream = builder.outputStream;
        }
    }
}
