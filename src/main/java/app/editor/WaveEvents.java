package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Main-thread side of WaveLoader: which loaders are decoding a file first, and the calls to
 * their listeners.
 */
final class WaveEvents {
    /**
     * Only touched on the main thread.
     */
    static final Set<WaveLoader> TRANSCODING = Collections.newSetFromMap(new WeakHashMap<WaveLoader, Boolean>());

    private WaveEvents() {
    }

    static ArrayList<ProgressListener> listeners(WaveLoader loader) {
        return new ArrayList<ProgressListener>((ArrayList<ProgressListener>) loader.listeners);
    }

    /**
     * kind: 0 start, 1 error, 2 cancelled, 3 invalid file.
     */
    static void dispatch(WaveLoader loader, int kind) {
        boolean transcoding = TRANSCODING.remove(loader);
        for (ProgressListener listener : listeners(loader)) {
            switch (kind) {
                case 0:
                    listener.onWaveLoadStart();
                    break;
                case 1:
                    if (transcoding) {
                        listener.onTranscodeError();
                    } else {
                        listener.onWaveError();
                    }
                    break;
                case 3:
                    listener.onInvalidFile();
                    break;
                default:
                    listener.onWaveLoadComplete();
                    break;
            }
        }
    }
}
