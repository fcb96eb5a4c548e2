/*
 * Closes one of two dialog types, chosen by `kind`. A `kind` of 0 dismisses a `FadeRenderDialog`
 * allowing state loss, and any other value dismisses a `SingleDownloadDialog`. The owner's class
 * must match `kind`, or the cast throws.
 */
package app.dialog2;

import app.ui.ThemedDialogFragment;

final class DismissRunnable implements Runnable {

    public final int kind;

    final ThemedDialogFragment owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((FadeRenderDialog) owner).dismissAllowingStateLoss();
                break;
            default:
                // Returns without doing anything when the download dialog has no dialog or is no
                // longer showing.
                if (((SingleDownloadDialog) owner).getDialog() == null || !((SingleDownloadDialog) owner).getDialog().isShowing()) {
                    return;
                }
                ((SingleDownloadDialog) owner).dismiss();
        }
    }

    DismissRunnable(ThemedDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
