/*
 * Returns the app-op mode for a uid, checking the named package and then the caller's own package.
 */
package androidx.core.app;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class r_2 {
    private r_2() {
    }

    /**
     * Checks the app op for the calling uid itself (no proxy note on API 29+).
     */
    public static int a(Context context, int uid, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= 29) {
            AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            // A missing manager yields MODE_IGNORED, which returns before the second check.
            int mode = manager == null ? AppOpsManager.MODE_IGNORED : manager.checkOpNoThrow(op, uid, packageName);
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return mode;
            }
            // Reached only when the named package is allowed; the caller's package decides the
            // result.
            String opPackage = context.getOpPackageName();
            return manager.checkOpNoThrow(op, uid, opPackage);
        }
        return AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
    }
}
