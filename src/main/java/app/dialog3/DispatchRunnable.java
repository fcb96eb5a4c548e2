/*
 * Defers one of two calls so it can be posted to a message queue: code 0 runs an ExitDialog's
 * callback, and any other code calls DialogHelper.notifyConfirm on its target.
 */
package app.dialog3;

import app.dialog2.DialogHelper;

public final class DispatchRunnable implements Runnable {
    public final int code;
    public final Object target;

    public DispatchRunnable(Object obj, int i) {
        code = i;
        target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (code) {
            case 0:
                ExitDialog.runCallback((ExitDialog) target);
                return;
            default:
                DialogHelper.notifyConfirm((DialogHelper) target);
                return;
        }
    }
}
