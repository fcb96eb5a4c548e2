package app.editor;

import com.un4seen.bass.BASSenc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * An encoder fed by a BASS user-encoder handle. Subclasses open the handle in init and get the
 * data in ENCODERPROC; writeBuffer copies the encoded bytes to outputStream.
 */
public abstract class EncoderBase implements BASSenc.ENCODERPROC {
    protected int handle;
    protected OutputStream outputStream;

    protected abstract void init(EncoderBuilder builder);

    /**
     * Writes the first length bytes of buffer; nothing for a length of 0 or less. A failed write
     * is printed, not thrown, because this runs inside the encoder callback.
     */
    protected final void writeBuffer(ByteBuffer buffer, int length) {
        if (length <= 0 || outputStream == null) {
            return;
        }
        byte[] bytes = new byte[length];
        ByteBuffer source = buffer.duplicate();
        source.position(0);
        source.get(bytes, 0, length);
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
