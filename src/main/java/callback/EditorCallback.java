package callback;

/**
 * Receives the editor's playback position (ms on the edited timeline).
 */
public interface EditorCallback {
    void onPositionChanged(int position);
}
