package app.editor;

import java.util.ArrayList;

/**
 * Tells the listener that asked for the save, on the main thread, that it failed.
 */
final class FlushListenersTask implements Runnable {
    final RingtoneMaker maker;
    final Object requester = SaveTask.requester;

    FlushListenersTask(RingtoneMaker maker) {
        this.maker = maker;
    }

    @Override
    public final void run() {
        for (PlaybackListener listener : new ArrayList<PlaybackListener>((ArrayList<PlaybackListener>) maker.listeners)) {
            if (listener == requester) {
                listener.onClipFailed();
            }
        }
    }
}
