package payload;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays.
 */
public class FolderPayload {
    public final boolean isCurrent;
    public final boolean playing;
    public final boolean isPlaying;
    public final boolean selected;
    public final boolean canPlay;
    public final boolean highlight;

    public FolderPayload(boolean first, boolean second, boolean third) {
        this.isCurrent = first;
        this.playing = first;
        this.isPlaying = second;
        this.selected = second;
        this.canPlay = third;
        this.highlight = third;
    }
}
