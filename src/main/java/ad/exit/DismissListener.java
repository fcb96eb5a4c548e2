/*
 * Ad listener for ExitAdHandler. Whether the ad opens or closes, it cancels the pending timeout
 * and asks the handler to finish the activity; only closing also runs the finish callback.
 */
package ad.exit;

import ads.AdListener;

final class DismissListener implements AdListener {
    final ExitAdHandler owner;

    DismissListener(ExitAdHandler exitAdHandler) {
        this.owner = exitAdHandler;
    }

    @Override
    public final void onAdStateChanged(boolean z) {
    }

    @Override
    public final void onAdClosed() {
        // Cancelling the timeout stops DismissTask from running onFinish a second time.
        this.owner.handler.removeCallbacks(this.owner.timeoutTask);
        if (this.owner.onFinish != null) {
            this.owner.onFinish.run();
        }
        ExitAdHandler.markFinished(this.owner);
    }

    @Override
    public final void onAdOpened() {
        ExitAdHandler.markFinished(this.owner);
        this.owner.handler.removeCallbacks(this.owner.timeoutTask);
    }

    @Override
    public final void onAdLoaded() {
    }
}
