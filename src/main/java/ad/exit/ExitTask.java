/*
 * Final exit step shared by the NativeExitController paths: runs the optional onFinish callback,
 * then records through DeviceIds that the ad flow finished.
 */
package ad.exit;

import app.config.DeviceIds;

final class ExitTask implements Runnable {
    final NativeExitController owner;

    ExitTask(NativeExitController nativeExitController) {
        this.owner = nativeExitController;
    }

    @Override
    public final void run() {
        if (this.owner.onFinish != null) {
            this.owner.onFinish.run();
        }
        DeviceIds.markAdFinished();
    }
}
