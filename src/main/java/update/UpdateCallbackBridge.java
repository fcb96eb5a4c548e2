/*
 * Update-info callback that forwards each result, null included, together with its manager to the
 * static UpdateManager.startUpdateFlow.
 */
package update;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;

final class UpdateCallbackBridge implements
        update.UpdateInfoCallback
{
    final update.UpdateManager owner;

    @Override
    public final void onUpdateInfo(AppUpdateInfo updateInfo)
    {
        UpdateManager.startUpdateFlow(this.owner, updateInfo);
    }

    UpdateCallbackBridge(@NonNull UpdateManager manager)
    {
        super();
        this.owner = manager;
    }
}
