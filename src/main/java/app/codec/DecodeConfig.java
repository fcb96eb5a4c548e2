package app.codec;

/**
 * Output of a decode to file: PCM sample rate and channels, the format code (1 wav, 2 mp3, 3 aac,
 * 4 flac, 5 m4a; 0 follows the file extension, else wav) and the bit rate of compressed formats.
 */
public final class DecodeConfig {
    public int sampleRate = 44100;
    public int channels = 2;
    public int format;
    public int bitRate = 192000;

    public DecodeConfig() {
    }
}
