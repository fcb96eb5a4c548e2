package event;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays.
 */
public class FolderPayload {
    public final boolean current;
    public final boolean loading;
    public final boolean playing;

    public FolderPayload(boolean first, boolean second, boolean third) {
        this.current = first;
        this.loading = second;
        this.playing = third;
    }
}
