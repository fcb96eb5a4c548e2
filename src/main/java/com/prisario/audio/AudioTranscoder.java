/*
 * Transcodes one range of one file. It opens the range, then reads CHUNK frames at a time, applies
 * the gain and the output fade, encodes, and reports progress against the measured length.
 */
package com.prisario.audio;

import android.os.Handler;

import java.io.IOException;

/**
 * Converts a range of one file into the output format, with a gain and the fades.
 */
public class AudioTranscoder extends AudioProcessor {
    private static final int CHUNK = 4096;
    private String dataSource;
    private int startPos;
    private int duration = -1;
    private float gain = 1;

    public AudioTranscoder(Handler handler) {
        super(handler);
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    /** Start of the range in ms. */
    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    /** Length of the range in ms; 0 or less means up to the end. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    @Override
    protected void onProcess() throws IOException {
        final int rate = getOutputSampleRate();
        final int channels = getOutputChannels();
        long[] length = new long[1];
        // End is absolute: start 5000 and duration 10000 give 15000, while -1 lets open run to the
        // source's end.
        int end = duration > 0 ? startPos + duration : -1;
        // The gain rides along as the Source volume but is applied below with processGain, which
        // clips.
        FFmpegAudio.Decoder decoder = open(new Source(dataSource, startPos, end, gain), rate, channels, length);
        try {
            long total = Math.max(0, length[0]);
            // With an unknown length the loop reads until the decoder returns 0, and progress
            // stays at 0 since total is 0.
            long remaining = length[0] >= 0 ? length[0] : Long.MAX_VALUE;
            AudioFadeHelper fade = new AudioFadeHelper(rate, fadeIn, fadeOut, (int) (total * 1000 / Math.max(1, rate)));
            byte[] buffer = new byte[CHUNK * channels * 2];
            long written = 0;
            while (remaining > 0 && !isCancel) {
                int n = readFully(decoder, buffer, (int) Math.min(CHUNK, remaining));
                if (n == 0) {
                    break;
                }
                remaining -= n;
                written += n;
                if (gain != 1) {
                    AudioUtils.processGain(buffer, n, channels, gain);
                }
                // The fade runs after the gain, so it scales the gained level.
                fade.process(buffer, n, channels);
                doEncode(buffer, n, null, 0);
                publishOptimizedProgress(total, written);
            }
        } finally {
            decoder.close();
        }
    }
}
