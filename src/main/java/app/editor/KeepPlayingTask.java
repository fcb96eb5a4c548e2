/*
 * Runnable that passes its stored flag to the owner's keepPlaying wherever it runs.
 */
package app.editor;

final class KeepPlayingTask implements Runnable {
    final AudioEditor owner;
    final boolean keepPlaying;

    KeepPlayingTask(AudioEditor owner, boolean keep) {
        this.owner = owner;
        this.keepPlaying = keep;
    }

    @Override
    public final void run() {
        owner.keepPlaying(keepPlaying);
    }
}
