package task;

/**
 * Event posted on the bus when the output list may have changed and counts shown from it should
 * be read again.
 */
public final class PlayTask {
}
