package app.editor;

/**
 * The decode into the cache is done and the wave is read from the copy next.
 */
final class WaveLoadedTask implements Runnable {
    final WaveLoader loader;

    WaveLoadedTask(WaveLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        WaveEvents.TRANSCODING.remove(loader);
        for (ProgressListener listener : WaveEvents.listeners(loader)) {
            listener.onWaveRendered();
        }
    }
}
