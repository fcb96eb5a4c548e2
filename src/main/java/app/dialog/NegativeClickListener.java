/*
 * Click handler for TextDialog's negative button: it calls the params' negative listener with
 * BUTTON_NEGATIVE, or dismisses the dialog when no listener is set.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
    final TextDialog dialog;
    final TextDialogParams params;

    NegativeClickListener(TextDialog textDialog, TextDialogParams textParams) {
        dialog = textDialog;
        params = textParams;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener listener = params.negativeListener;
        BaseDialog owner = dialog;
        // A supplied listener takes the place of the automatic dismiss, so it must close the
        // dialog itself if that is wanted.
        if (listener != null) {
            listener.onClick(owner, DialogInterface.BUTTON_NEGATIVE);
        } else {
            owner.dismiss();
        }
    }
}
