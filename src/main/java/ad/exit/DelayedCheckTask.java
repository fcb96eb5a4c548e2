/*
 * Runs two seconds after an exit ad closes: dismisses the current leave dialog, then runs the
 * controller's exit task to finish exiting.
 */
package ad.exit;

import app.dialog3.LeaveDialog;

public final class DelayedCheckTask implements Runnable {
    public final ExitListener owner;

    @Override
    public final void run() {
        ExitListener exitListener = this.owner;
        exitListener.getClass();
        LeaveDialog.dismissCurrent();
        ((ExitTask) exitListener.owner.exitTask).run();
    }

    public DelayedCheckTask(ExitListener exitListener) {
        this.owner = exitListener;
    }
}
