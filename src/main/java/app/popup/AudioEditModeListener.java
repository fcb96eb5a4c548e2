package app.popup;

/**
 * Told when the trim mode is switched (1 keep the selection, 2 remove it, 3 paste).
 */
public interface AudioEditModeListener {
    void onPlayModeChanged(int playMode);
}
