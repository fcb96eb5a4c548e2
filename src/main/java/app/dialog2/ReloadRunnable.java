/*
 * Reports a render failure for the owner's current audio to `onRenderError`, with code -1.
 */
package app.dialog2;

final class ReloadRunnable implements Runnable {

    final FadeRenderDialog owner;

    ReloadRunnable(FadeRenderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner. onRenderError(owner.audio, -1);
    }
}
