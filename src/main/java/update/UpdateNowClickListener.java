/*
 * Click handler that closes open dialogs and then asks Play Core to install an already downloaded
 * update.
 */
package update;


import android.view.View;

import androidx.annotation.NonNull;

import app.dialog.BaseDialog;

final class UpdateNowClickListener implements
        View.OnClickListener
{
    final update.UpdateManager owner;

    @Override
    public final void onClick(@NonNull View view)
    {
        BaseDialog.dismissAll();
        InAppUpdateManager listeners = this.owner.listeners;
        listeners.getClass();
        try {
            // Any exception is swallowed, so a failed install leaves only the dialogs closed.
            listeners.getUpdateManager().completeUpdate();
        } catch (Exception ex) {
        }
    }

    UpdateNowClickListener(@NonNull update.UpdateManager manager)
    {
        super();
        this.owner = manager;
    }
}
