package app.dialog2;

/**
 * Holds what a dialog does when it is confirmed, so the confirmation can be posted and run later
 * (after the dialog has been dismissed).
 */
public final class DialogHelper {
    private final Runnable confirmAction;

    public DialogHelper(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public static void notifyConfirm(DialogHelper helper) {
        if (helper != null && helper.confirmAction != null) {
            helper.confirmAction.run();
        }
    }
}
