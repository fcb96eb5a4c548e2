package androidx.core.graphics.drawable;

import android.os.Build;
import android.view.WindowManager;

public final class h_2 {
    private h_2() {
    }

    /**
     * Lets the window draw into the display cutout on the short edges (API 28+).
     */
    public static void e(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
