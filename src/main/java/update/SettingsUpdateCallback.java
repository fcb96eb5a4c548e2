/*
 * Turns an update lookup into an enabled or disabled status for the settings screen, then passes
 * that status to the manager's callback, which it treats as a SettingActivity.
 */
package update;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.prisario.ringtone.activity.SettingActivity;

import status.AdStatus;

final class SettingsUpdateCallback implements
        update.UpdateInfoCallback
{
    final update.UpdateManager owner;

    @Override
    public final void onUpdateInfo(AppUpdateInfo info)
    {
        // Starts enabled and is switched off by the condition below; a null info from a failed
        // lookup also disables it.
        AdStatus status = new AdStatus();
        status.setEnabled(true);
        // && binds tighter than ||, so disabled means: lookup failed, no update type
        // allowed, already installed, or no update available.
        if (info == null
                || !info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                && !info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                || info.installStatus() == InstallStatus.INSTALLED
                || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE)
        {
            status.setEnabled(false);
        }

        update.UpdateManager manager = this.owner;
        // With no callback registered the result is dropped; a callback that is not a
        // SettingActivity would fail the cast.
        if (manager.callback != null) {
            ((SettingActivity) manager.callback)
                    .onAdStatusChanged(status);
        }
    }

    SettingsUpdateCallback(@NonNull update.UpdateManager manager)
    {
        super();
        this.owner = manager;
    }
}
