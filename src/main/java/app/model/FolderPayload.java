package app.model;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays.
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
