package lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Whether a view's context can still be used to start work such as image loading: not when the
 * activity behind it is finishing or destroyed.
 */
public final class ContextState {

    private ContextState() {
    }

    public static boolean isUnavailable(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper && !(current instanceof Activity)) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        if (current instanceof Activity) {
            Activity activity = (Activity) current;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
