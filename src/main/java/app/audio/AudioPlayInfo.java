package app.audio;

import com.prisario.audio.AudioFadeHelper;
import com.prisario.audio.AudioUtils;
import com.prisario.audio.FFmpegAudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What is known of an audio file being edited (format, sample rate, channels, bit rate in kbps,
 * duration in ms, waveform), and the encoder that builds a clip from pieces of such files.
 */
public class AudioPlayInfo {
    private static final int CHUNK = 4096;
    private final String path;
    private final String format;
    private final int sampleRate;
    private final int channels;
    private final int bitrate;
    private final int duration;
    private int[] frameGains;

    public AudioPlayInfo(String path, String format, int sampleRate, int channels, int bitrate, int duration) {
        this.path = path;
        this.format = format;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitrate = bitrate;
        this.duration = duration;
    }

    /** The info of the file at path, or null if it can't be decoded. */
    public static AudioPlayInfo read(String path) {
        FFmpegAudio.Decoder decoder = null;
        try {
            decoder = new FFmpegAudio.Decoder(path, 0, 0);
            return from(path, decoder);
        } catch (Throwable e) {
            return null;
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
    }

    static AudioPlayInfo from(String path, FFmpegAudio.Decoder decoder) {
        String format = FFmpegAudio.extension(path);
        if (format.isEmpty()) {
            format = decoder.getCodecName();
        }
        return new AudioPlayInfo(path, format, decoder.getSourceSampleRate(), decoder.getSourceChannels(),
                decoder.getBitRate() / 1000, decoder.getDuration());
    }

    public String getPath() {
        return path;
    }

    public String getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Bit rate in kbps. */
    public int getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }

    /** Peak level (0..32767) of each 10 ms of the file, when its waveform was read (WaveData). */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getNumFrames() {
        return frameGains != null ? frameGains.length : 0;
    }

    void setFrameGains(int[] frameGains) {
        this.frameGains = frameGains;
    }

    /**
     * Encodes pieces one after another into out, in the format of outputPath's extension, with
     * this file's sample rate, channels and bit rate. Each piece lasts exactly its duration: a
     * source that ends early is padded with silence.
     */
    public void encode(OutputStream out, String outputPath, ArrayList pieces) throws IOException {
        String extension = FFmpegAudio.extension(outputPath);
        File temp = File.createTempFile("encode_", "." + (extension.isEmpty() ? "wav" : extension));
        FFmpegAudio.Encoder encoder = null;
        try {
            int kbps = bitrate > 0 ? Math.min(bitrate, 320) : 192;
            encoder = new FFmpegAudio.Encoder(temp.getPath(), FFmpegAudio.formatOf(outputPath),
                    sampleRate > 0 ? sampleRate : 44100, Math.min(Math.max(channels, 1), 2), kbps * 1000);
            int rate = encoder.getSampleRate();
            int outChannels = encoder.getChannels();
            byte[] buffer = new byte[CHUNK * outChannels * 2];
            for (Object item : pieces) {
                AudioPiece piece = (AudioPiece) item;
                long frames = (long) piece.duration * rate / 1000;
                AudioFadeHelper fade = new AudioFadeHelper(rate, piece.fadeIn, piece.fadeOut, piece.duration);
                FFmpegAudio.Decoder decoder = null;
                try {
                    if (piece.source != null) {
                        decoder = new FFmpegAudio.Decoder(piece.source.getPath(), rate, outChannels);
                        if (piece.start > 0 && !decoder.seek(piece.start)) {
                            throw new IOException("Can't seek " + piece.source.getPath());
                        }
                    }
                    while (frames > 0) {
                        int want = (int) Math.min(CHUNK, frames);
                        int n = decoder != null ? decoder.read(buffer, want) : 0;
                        if (n < 0) {
                            throw new IOException("Can't decode " + piece.source.getPath());
                        }
                        if (n == 0) {
                            Arrays.fill(buffer, (byte) 0);
                            n = want;
                        } else if (piece.volume != 1f) {
                            AudioUtils.processGain(buffer, n, outChannels, piece.volume);
                        }
                        fade.process(buffer, n, outChannels);
                        encoder.write(buffer, n);
                        frames -= n;
                    }
                } finally {
                    if (decoder != null) {
                        decoder.close();
                    }
                }
            }
            encoder.finish();
            try (InputStream in = new FileInputStream(temp)) {
                byte[] copy = new byte[65536];
                int n;
                while ((n = in.read(copy)) > 0) {
                    out.write(copy, 0, n);
                }
            }
            out.flush();
        } finally {
            if (encoder != null) {
                encoder.close();
            }
            temp.delete();
        }
    }
}
