package app.event;

/**
 * Partial-update payload of a list row's play state: whether the row is the current audio,
 * whether playback is stopped (or loading), and whether it plays.
 */
public class FolderPayload {
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public FolderPayload(boolean first, boolean second, boolean third) {
        this.a = first;
        this.b = second;
        this.c = third;
    }
}
