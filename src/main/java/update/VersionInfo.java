/*
 * Captures the app's own version name and last-update time from PackageManager for the calling
 * context's package. Any exception during the lookup returns an object with a null name and zero
 * time, which isValid reports as invalid. UpdateManager relies on that to skip its time-based
 * check.
 */
package update;

import app.util.TimeUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.work.c0_2;

public final class VersionInfo {
    private String versionName;
    private long lastUpdateTime;

    private VersionInfo() {
    }

    public static VersionInfo getVersionInfo(Context context) {
        VersionInfo info = new VersionInfo();

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            info.versionName = packageInfo.versionName;
            info.lastUpdateTime = packageInfo.lastUpdateTime;
            return info;
        } catch (Exception e) {
            // the info stays invalid
            return info;
        }
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final boolean isValid() {
        // Zero is the field default when the lookup failed, so a zero time or a null name means
        // there is no usable data.
        return this.lastUpdateTime > 0L && this.versionName != null;
    }

    @Override
    public final String toString() {
        return c0_2.b(new StringBuilder("VersionInfo{lastUpdateTime=").append(TimeUtils.formatDate(this.lastUpdateTime, null)).append(", versionName='"),
                this.versionName, "'}");
    }
}
