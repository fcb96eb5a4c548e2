package payload;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays. Some lists pass other flags of
 * their player in the last two places; their rows read them by position.
 */
public class FolderPayload {
    public final boolean isCurrent;
    public final boolean isStopped;
    public final boolean isPlaying;

    public FolderPayload(boolean first, boolean second, boolean third) {
        this.isCurrent = first;
        this.isStopped = second;
        this.isPlaying = third;
    }
}
