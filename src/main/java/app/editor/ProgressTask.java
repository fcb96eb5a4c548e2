package app.editor;

/**
 * Progress of the decoder or of the wave reading, whichever runs, on the main thread.
 */
final class ProgressTask implements Runnable {
    final WaveLoader loader;
    final int progress;

    ProgressTask(WaveLoader loader, int progress) {
        this.loader = loader;
        this.progress = progress;
    }

    @Override
    public final void run() {
        boolean transcoding = WaveEvents.TRANSCODING.contains(loader);
        for (ProgressListener listener : WaveEvents.listeners(loader)) {
            if (transcoding) {
                listener.onTranscodeProgress(progress);
            } else {
                listener.onWaveProgress(progress);
            }
        }
    }
}
