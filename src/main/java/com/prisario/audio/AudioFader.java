/*
 * Trims a source audio file to a start and length, applies fade-in, fade-out and gain to the
 * decoded PCM, and passes it to the inherited encoder through doEncode. The setters only store
 * settings; onProcess reads them when it runs, with mGain copied once into a local. A second codec
 * handle is opened for decoding and resampled to match the format read from the inherited mHandle.
 * The chunk loop clips the final chunk to the fade helper's total length, then flushes the
 * encoder. The decode handle is released in a finally block on every exit path.
 */
package com.prisario.audio;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public final class AudioFader extends AudioProcessor {
    private String mDataSource;
    private float mFadeIn = 5;
    private float mFadeOut = 7;
    private float mGain = 1;
    private int mStartPos = 0;
    private int mDuration = -1;

    public AudioFader() {
        super(new Handler(Looper.getMainLooper()));
    }

    public AudioFader(Handler handler) {
        super(handler);
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void setStartPos(int startPos) {
        mStartPos = startPos;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFadeIn(float fadeIn) {
        mFadeIn = fadeIn;
    }

    public void setFadeOut(float fadeOut) {
        mFadeOut = fadeOut;
    }

    public void setGain(float gain) {
        mGain = gain;
    }

    @Override
    protected void onProcess() throws IOException {
        // Zero means no handle was created; the finally block releases the handle only when it is
        // non-zero.
        long handle = 0;

        try {
            handle = AudioCodec.create(false);
            if (handle == 0) {
                // Creation failure is reported with a fixed code, because there is no handle yet
                // to ask for an error code.
                throw new DecodingException(Integer.MIN_VALUE + 1);
            }
            final float gain = mGain;
            final int sampleRate = AudioCodec.getParami(mHandle, "key_sample_rate");
            final int channels = AudioCodec.getParami(mHandle, "key_channels");
            // Decode the source in the encoder's sample rate and channel layout
            AudioCodec.setParami(handle, "key_resample_sample_rate", sampleRate);
            AudioCodec.setParami(handle, "key_resample_channels", channels);
            if (AudioCodec.open(handle, mDataSource, 0)) {
                int sourceDuration = AudioCodec.getParami(handle, "key_duration");
                // The requested start and length are corrected against the real source duration
                // before seeking.
                int startPos = AudioUtils.correctStartPos(mStartPos, sourceDuration);
                int duration = AudioUtils.correctDuration(startPos, mDuration, sourceDuration);
                if (AudioCodec.seek(handle, startPos)) {
                    final int frameSize = AudioCodec.getParami(mHandle, "key_frame_size");
                    final int maxOutputSize = AudioCodec.getParami(mHandle, "key_max_output_size");
                    // The buffer holds frameSize times 2 times channels bytes, which bounds the
                    // frameSize units asked of each read call.
                    byte[] input = new byte[frameSize * 2 * channels];
                    byte[] output = new byte[maxOutputSize];
                    int numRead = 0;
                    long position = 0;
                    // The helper turns the corrected duration into the frame count that bounds the
                    // loop, and holds the fade envelope applied to each chunk.
                    AudioFadeHelper audioFadeHelper = new AudioFadeHelper(sampleRate, mFadeIn, mFadeOut, duration);
                    long totalLength = audioFadeHelper.getTotalFrameLength();
                    while (!isCancel && (numRead = AudioCodec.read(handle, input, frameSize)) > 0) {
                        position += numRead;
                        // Trim the last chunk so that no more than the requested length is encoded
                        if (position > totalLength) {
                            // Example: with totalLength 1000, position 900 and a read of 256,
                            // position becomes 1156, so numRead drops by 156 to 100 and position
                            // is set to 1000.
                            numRead -= (position - totalLength);
                            position = totalLength;
                        }
                        if (numRead == 0) {
                            break;
                        }
                        publishOptimizedProgress(totalLength, position);
                        // Fade runs before gain, so both are applied to the same clipped byte
                        // count.
                        audioFadeHelper.process(input, numRead, channels);
                        if (gain != 1) {
                            AudioUtils.processGain(input, numRead, channels, gain);
                        }
                        doEncode(input, numRead, output, maxOutputSize);
                        if (position >= totalLength) {
                            // Zeroing numRead lets the check below flush the encoder instead of
                            // treating the early exit as a read error.
                            numRead = 0;
                            break;
                        }
                    }
                    // A read of zero, a cancel or reaching the length all leave numRead at zero or
                    // above and flush the encoder. Only a negative read result is raised as a
                    // decoding error.
                    if (numRead >= 0) {
                        // Flush the encoder
                        doEncode(null, 0, output, maxOutputSize);
                    } else {
                        throw new DecodingException(AudioCodec.getErrorCode(handle));
                    }
                } else {
                    throw new DecodingException(AudioCodec.getErrorCode(handle));
                }
            } else {
                throw new DecodingException(AudioCodec.getErrorCode(handle));
            }
        } finally {
            if (handle != 0) {
                AudioCodec.release(handle);
            }
        }
    }
}
