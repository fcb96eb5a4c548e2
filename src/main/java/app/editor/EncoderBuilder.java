/*
 * Collects a BASS stream handle and encode settings, then builds the matching encoder. The
 * defaults are type 2, quality 2, 44100 Hz and one channel. outputStream has no setter and must be
 * assigned through the field before build. build checks every setting, picks the PCM, MP3 or AAC
 * encoder by type and calls its init, which starts the encoding on the stream.
 */
package app.editor;

import java.io.OutputStream;

// Encode types: 1 PCM, 2 MP3, 3 AAC.
public final class EncoderBuilder {
    int streamHandle;
    private int encodeType;
    int quality;
    int sampleRate;
    int channels;
    protected OutputStream outputStream;
    public EncoderBuilder(int streamHandle) {
        this.streamHandle = streamHandle;
        this.encodeType = 2;
        this.quality = 2;
        this.sampleRate = 44100;
        this.channels = 1;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final void setChannels(int channels) {
        this.channels = channels;
    }

    public final void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public final EncoderBase build() {
        EncoderBase encoder = null;
        if (this.streamHandle == 0) {
            throw new IllegalStateException("The mStreamHandle can't be 0.");
        } else if (this.encodeType == 0) {
            throw new IllegalStateException("The mEncodeType can't be null.");
        } else if (this.encodeType != 1) {
            // Quality is only checked for compressed types, so PCM accepts quality 0.
            if (this.quality == 0) {
                throw new IllegalStateException("The mQuality can't be null.");
            }
        }
        if (this.sampleRate <= 0) {
            throw new IllegalStateException("The mSampleRate is invalid.");
        } else if (this.channels != 1 && this.channels != 2) {
            throw new IllegalStateException("The mChannels is invalid.");
        } else if (this.outputStream == null) {
            throw new IllegalStateException("The mOutputStream is null.");
        } else {
            if (this.encodeType == 1) {
                encoder = new PcmEncoder();
            } else if (this.encodeType == 2) {
                encoder = new Mp3Encoder();
            } else if (this.encodeType == 3) {
                encoder = new AacEncoder();
            }
             // A type outside 1 to 3, such as 4, passes every check above and fails only here.
             if (encoder == null) {
                 throw new IllegalStateException("Unknown Encode Type!");
             } else {
                 // init can also throw IllegalStateException when the native encoder cannot be
                 // opened or started.
                 encoder.init(this);
                 return encoder;
             }
        }
    }
}
