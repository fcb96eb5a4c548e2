/*
 * Timeout fallback for ExitAdHandler, posted three seconds after the ad is shown or run at once
 * when no ad is given: detaches the listener, runs onFinish and tries to finish the activity.
 */
package ad.exit;

final class DismissTask implements Runnable {
    final ExitAdHandler owner;

    DismissTask(ExitAdHandler exitAdHandler) {
        this.owner = exitAdHandler;
    }

    @Override
    public final void run() {
        if (this.owner.adRequest != null) {
            this.owner.adRequest.removeListener(this.owner.listener);
        }
        if (this.owner.onFinish != null) {
            this.owner.onFinish.run();
        }
        ExitAdHandler.markFinished(this.owner);
    }
}
