package app.audio;

import app.decode.DecodeCallback;

import com.prisario.audio.FFmpegAudio;

/**
 * The waveform of an audio file: the file's info with the peak level of every 10 ms as its frame
 * gains.
 */
public final class WaveData {
    public static final int POINTS_PER_SECOND = 100;
    private final AudioPlayInfo playInfo;

    private WaveData(AudioPlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    /**
     * Decodes path and measures it. Returns null when the file can't be decoded or the callback
     * cancels; progress goes to the callback in percent.
     */
    public static WaveData load(String path, DecodeCallback callback) {
        FFmpegAudio.Decoder decoder = null;
        try {
            decoder = new FFmpegAudio.Decoder(path, 0, 1);
            int rate = decoder.getSampleRate();
            int framesPerPoint = Math.max(1, rate / POINTS_PER_SECOND);
            int expected = (int) ((long) decoder.getDuration() * POINTS_PER_SECOND / 1000) + 1;
            float[] peaks = new float[Math.max(expected, 16)];
            int count = 0;
            int peak = 0;
            int inPoint = 0;
            long done = 0;
            long total = (long) decoder.getDuration() * rate / 1000;
            int lastProgress = -1;
            byte[] buffer = new byte[framesPerPoint * 16 * 2];
            int n;
            while ((n = decoder.read(buffer, framesPerPoint * 16)) > 0) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                for (int i = 0; i < n; i++) {
                    int sample = Math.abs((short) ((buffer[i * 2] & 0xFF) | (buffer[i * 2 + 1] << 8)));
                    if (sample > peak) {
                        peak = sample;
                    }
                    if (++inPoint == framesPerPoint) {
                        if (count == peaks.length) {
                            peaks = java.util.Arrays.copyOf(peaks, count * 2);
                        }
                        float level = peak / 32768f;
                        peaks[count++] = level;
                        peak = 0;
                        inPoint = 0;
                    }
                }
                done += n;
                int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                if (callback != null && progress != lastProgress) {
                    lastProgress = progress;
                    callback.onProgress(progress, null);
                }
            }
            if (n < 0 || count == 0 && inPoint == 0) {
                return null;
            }
            if (inPoint > 0) {
                if (count == peaks.length) {
                    peaks = java.util.Arrays.copyOf(peaks, count + 1);
                }
                peaks[count++] = peak / 32768f;
            }
            AudioPlayInfo info = AudioPlayInfo.from(path, decoder);
            int duration = info.getDuration() > 0 ? info.getDuration() : (int) (done * 1000 / rate);
            info = new AudioPlayInfo(path, info.getFormat(), info.getSampleRate(), info.getChannels(), info.getBitrate(), duration);
            peaks = java.util.Arrays.copyOf(peaks, count);
            int[] gains = new int[count];
            for (int i = 0; i < count; i++) {
                gains[i] = Math.round(peaks[i] * 32767);
            }
            info.setFrameGains(gains);
            return new WaveData(info);
        } catch (Throwable e) {
            return null;
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
    }

    /** The file's info, with the waveform as its frame gains. */
    public AudioPlayInfo getPlayInfo() {
        return playInfo;
    }
}
