package app.popup;

/**
 * The mix screen as seen from its drag view: the play position the user dragged to.
 */
public interface MixStateListener {
    void seekTo(int progress);
}
