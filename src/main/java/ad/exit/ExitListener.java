/*
 * Ad listener used by NativeExitController. When the ad opens, it shows the leave dialog over the
 * activity. When the ad closes, it waits 2000 ms on the controller's handler, and then
 * DelayedCheckTask dismisses that dialog and runs the exit task.
 */
package ad.exit;

import ads.AdListener;
import app.dialog3.LeaveDialog;

final class ExitListener implements AdListener {
    final NativeExitController owner;

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdStateChanged(boolean z) {
    }

    @Override
    public final void onAdClosed() {
        NativeExitController nativeExitController = this.owner;
        nativeExitController.handler.postDelayed(new DelayedCheckTask(this), 2000);
    }

    @Override
    public final void onAdOpened() {
        NativeExitController nativeExitController = this.owner;
        nativeExitController.getClass();
        LeaveDialog.showLeaveDialog(nativeExitController.activity);
    }

    ExitListener(NativeExitController nativeExitController) {
        this.owner = nativeExitController;
    }
}
