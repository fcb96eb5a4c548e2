package app.event;

/** The selection of audios changed; count is how many are selected now. */
public class AudioChangedEvent {
    public final int count;

    public AudioChangedEvent(int count) {
        this.count = count;
    }
}
