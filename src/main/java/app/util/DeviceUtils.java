package app.util;

import android.os.Build;

/**
 * Facts about the device.
 */
final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Runs Android apps on Chrome OS (ARC). */
    static boolean isArcDevice() {
        String device = Build.DEVICE;
        return device != null && device.matches(".+_cheets|cheets_.+");
    }
}
