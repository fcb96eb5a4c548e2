package app.editor;

/**
 * Shows the loader's decode stage on the main thread. kind 1: decoding into the cache starts.
 */
final class ShowLoadingTask implements Runnable {
    final WaveLoader loader;
    final int kind;

    ShowLoadingTask(WaveLoader loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            WaveEvents.TRANSCODING.add(loader);
            for (ProgressListener listener : WaveEvents.listeners(loader)) {
                listener.onTranscodeStart();
            }
        }
    }
}
