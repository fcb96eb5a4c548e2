package app.payload;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays.
 */
public class FolderPayload {
    public final boolean selected;
    public final boolean playing;
    public final boolean loading;

    public FolderPayload(boolean first, boolean second, boolean third) {
        this.selected = first;
        this.playing = second;
        this.loading = third;
    }
}
