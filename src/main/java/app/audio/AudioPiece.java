package app.audio;

/**
 * One part of a clip to encode: duration ms of source from start ms, or silence when source is
 * null, with a volume and fades in seconds.
 */
public final class AudioPiece {
    public AudioPlayInfo source;
    public int start;
    public int duration;
    public float volume = 1f;
    public float fadeIn;
    public float fadeOut;

    public AudioPiece(AudioPlayInfo source, int start, int duration) {
        this.source = source;
        this.start = start;
        this.duration = duration;
    }

    public AudioPiece(AudioPlayInfo source, int start, int duration, float volume) {
        this(source, start, duration);
        this.volume = volume;
    }
}
