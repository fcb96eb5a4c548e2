package app.event;

/** Partial-update payload of a list row's progress: position and duration. */
public class ProgressPayload {
    public final int a;
    public final int b;

    public ProgressPayload(int position, int duration) {
        this.a = position;
        this.b = duration;
    }
}
