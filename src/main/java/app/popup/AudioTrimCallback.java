package app.popup;

/**
 * The trim screen as seen from its waveform and its time editor. The time editor reports typed
 * or stepped times (onWave*Moved, for the waveform to follow); the waveform reports dragged
 * handles (onTime*Moved, for the time editor to follow), taps and zoom changes.
 */
public interface AudioTrimCallback {
    void onWaveStartMoved(int time, boolean byUser);

    void onWaveEndMoved(int time, boolean byUser);

    void onTimeStartMoved(int time, boolean byUser);

    void onTimeEndMoved(int time, boolean byUser);

    void playFromPosition(int position);

    /** true while the start handle is being dragged, false for the end handle. */
    void setTimeDisplay(boolean startTime);

    /** A handle was let go; resetPosition also sends the playback back to the selection start. */
    void resetSelection(boolean resetPosition);

    void updateZoomButtons();
}
