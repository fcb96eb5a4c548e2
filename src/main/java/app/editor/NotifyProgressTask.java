/*
 * Runs on the main thread and hands one progress value to each ProgressListener that WaveEvents
 * holds for the loader.
 */
package app.editor;

/**
 * Wave reading progress on the main thread.
 */
final class NotifyProgressTask implements Runnable {
    final WaveLoader loader;
    final int progress;

    NotifyProgressTask(WaveLoader loader, int progress) {
        this.loader = loader;
        this.progress = progress;
    }

    @Override
    public final void run() {
        for (ProgressListener listener : WaveEvents.listeners(loader)) {
            listener.onWaveProgress(progress);
        }
    }
}
