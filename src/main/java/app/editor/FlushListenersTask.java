package app.editor;

import java.util.ArrayList;

/**
 * Tells the listeners on the main thread that the save failed.
 */
final class FlushListenersTask implements Runnable {
    final RingtoneMaker maker;

    FlushListenersTask(RingtoneMaker maker) {
        this.maker = maker;
    }

    @Override
    public final void run() {
        for (PlaybackListener listener : new ArrayList<PlaybackListener>((ArrayList<PlaybackListener>) maker.listeners)) {
            listener.onClipFailed();
        }
    }
}
