/*
 * Transcodes one audio file by pulling PCM chunks from an FFmpeg decoder and feeding them to an
 * FFmpeg encoder that writes to a ".part" file, renamed onto the output only after a complete
 * decode. The callback is asked about cancelling before each chunk is written and is told the
 * percentage whenever it changes. The finally block closes both codecs and deletes the partial
 * file on every path that did not end in a successful rename.
 */
package app.decode;

import app.codec.DecodeConfig;

import com.prisario.audio.FFmpegAudio;
import com.prisario.ringtone.entity.Audio;

import java.io.File;

/**
 * Converts an audio into a file that the app's own player and wave reader can use.
 */
public final class AudioDecoder {
    private static final int CHUNK = 4096;

    /**
     * Decodes audio into output as config says. The file appears only when the decode is complete;
     * on failure or cancel nothing is left behind and false is returned.
     */
    public boolean decode(Audio audio, File output, DecodeConfig config, DecodeCallback callback) {
        if (config == null) {
            config = new DecodeConfig();
        }
        int format = FFmpegAudio.formatOf(output.getPath());
        // The output's extension picks the format; only when it is not recognised (0) does the
        // config's format apply, and failing that format 1.
        if (format == 0) {
            format = config.format != 0 ? config.format : 1;
        }
        File temp = new File(output.getPath() + ".part");
        FFmpegAudio.Decoder decoder = null;
        FFmpegAudio.Encoder encoder = null;
        boolean success = false;
        try {
            encoder = new FFmpegAudio.Encoder(temp.getPath(), format, config.sampleRate, config.channels, config.bitRate);
            // The decoder is opened with the encoder's actual sample rate and channels, which may
            // differ from the requested ones, so the PCM it yields is what the encoder takes.
            decoder = new FFmpegAudio.Decoder(audio.getPath(), encoder.getSampleRate(), encoder.getChannels());
            // Expected frames: duration in ms times rate / 1000, e.g. 30000 ms at 44100 Hz gives
            // 1,323,000.
            long total = (long) decoder.getDuration() * encoder.getSampleRate() / 1000;
            // Room for CHUNK frames of 16-bit samples: 4096 × 2 channels × 2 bytes = 16384 bytes
            // for stereo.
            byte[] buffer = new byte[CHUNK * encoder.getChannels() * 2];
            long done = 0;
            int lastProgress = -1;
            int n;
            while ((n = decoder.read(buffer, CHUNK)) > 0) {
                if (callback != null && callback.isCancelled()) {
                    return false;
                }
                encoder.write(buffer, n);
                done += n;
                // E.g. 661,500 of 1,323,000 frames gives 50; capped at 100 since the duration is
                // only an estimate, and 0 when it is unknown.
                int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                if (callback != null && progress != lastProgress) {
                    lastProgress = progress;
                    callback.onProgress(progress, audio);
                }
            }
            // A negative read is a decode error rather than end of stream, so the partial file is
            // dropped.
            if (n < 0) {
                return false;
            }
            encoder.finish();
            // Any older output is removed first, since File.renameTo may fail onto an existing
            // file.
            output.delete();
            success = temp.renameTo(output);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (decoder != null) {
                decoder.close();
            }
            if (encoder != null) {
                encoder.close();
            }
            if (!success) {
                temp.delete();
            }
        }
    }
}
