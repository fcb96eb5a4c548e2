/*
 * Runnable that calls AudioEditor.processNext while holding the editor's lock object.
 */
package ringtone.audio;

final class SyncRunTask implements Runnable {
    final AudioEditor owner;

    SyncRunTask(AudioEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            this.owner.processNext();
        }
    }
}
