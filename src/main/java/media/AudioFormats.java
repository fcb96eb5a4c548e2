package media;

/** Output format codes of the converter: 1 wav, 2 mp3, 3 aac, 4 flac, 5 m4a. */
public final class AudioFormats {
    /** The format last chosen for conversion. */
    public static int current = 2;

    private AudioFormats() {
    }
}
