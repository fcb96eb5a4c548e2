/*
 * Dialog dismiss handler for a pending manual update check. If a check is still open, it clears
 * the manager's check token and cancels the task's timeout, so neither the timeout toast nor a
 * late result from UpdateCheckTask is shown.
 */
package update;

import app.util.MainThreadExecutor;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

final class DialogDismissListener implements
        DialogInterface.OnDismissListener
{
    final update.UpdateCheckTask owner;

    @Override
    public final void onDismiss(@NonNull DialogInterface di)
    {
        update.UpdateCheckTask task = this.owner;
        task.getClass();
        update.UpdateManager manager = task.owner;
        if (manager.lastCheckTime > 0L)
        {
            manager.lastCheckTime = 0L;
            MainThreadExecutor.getInstance()
                    .removeCallbacks(task);
        }
    }

    DialogDismissListener(@NonNull update.UpdateCheckTask checkTask)
    {
        super();
        this.owner = checkTask;
    }
}
