/*
 * Runs one manual update check for an UpdateManager. Creating the task writes its creation time
 * into the manager's lastCheckTime as a token and schedules the task itself as a 5-second timeout.
 * The lookup result then arrives through onUpdateInfo, which cancels the timeout and, if the token
 * still matches, shows the outcome no sooner than 2 seconds after creation. Once the timeout or
 * DialogDismissListener resets lastCheckTime to 0, later results of this task are ignored.
 */
package update;

import app.dialog.BaseDialog;
import app.util.Logger;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import tool.music.ringtonemaker.R;

final class UpdateCheckTask implements
        UpdateInfoCallback, Runnable
{
    final UpdateManager owner;

    private final long createdTime;

    @Override
    public final void run()
    {
        UpdateManager manager = this.owner;
        // Reached only if no result arrived within 5 seconds; it closes the check and reports that
        // no update is available.
        if (manager.lastCheckTime > 0L)
        {
            manager.lastCheckTime = 0L;
            BaseDialog.dismissAll();
            ToastUtil.showToast(manager.manualActivity,
                    R.string.app_update_not_available);
        }
    }


    UpdateCheckTask(@NonNull UpdateManager manager)
    {
        this.owner = manager;
        this.createdTime = SystemClock.elapsedRealtime();
        // A newer task overwrites this token, which makes the results of this one stale.
        manager.lastCheckTime = this.createdTime;
        MainThreadExecutor.getInstance()
                .postDelayed(this, 5000L);
    }

    @Override
    public final void onUpdateInfo(AppUpdateInfo info)
    {
        MainThreadExecutor.getInstance().removeCallbacks(this);
        UpdateManager manager = this.owner;
        // A stale result: a newer check has started or this one was closed.
        if (manager.lastCheckTime != this.createdTime) return;

        long elapsed = SystemClock.elapsedRealtime();
        // Keeps the dialog up for at least 2 seconds: a reply after 500 ms waits another 1500 ms,
        // while one after 2600 ms gives -600 and is handled at once.
        long remaining = 2000L - (elapsed - this.createdTime);
        if (remaining > 0L)
        {
            ShowUpdateResultRunnable runnable = new ShowUpdateResultRunnable(this, info);
            MainThreadExecutor.getInstance().postDelayed(runnable, remaining);
        } else {
            this.handleUpdateInfo(info);
        }
    }

    final void handleUpdateInfo(AppUpdateInfo info)
    {
        UpdateManager manager = this.owner;
        // Checked again because a delayed result can run after the check was closed or replaced.
        if (manager.lastCheckTime != this.createdTime) return;
        if (manager.manualActivity == null) return;

        BaseDialog.dismissForActivity(manager.manualActivity);
        if (info == null)
        {
            ToastUtil.showToast(manager.manualActivity,
                    R.string.app_update_not_available);
            return;
        }

        // Flexible is preferred over immediate when both are allowed; -1 means neither is allowed.
        int updateType = -1;
        if (info.isUpdateTypeAllowed(
                AppUpdateType.FLEXIBLE))
        {
            updateType = AppUpdateType.FLEXIBLE;
        } else if (!info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
        } else {
            updateType = AppUpdateType.IMMEDIATE;
        }

        if (info.installStatus() == InstallStatus.INSTALLED
                || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE
                || updateType == -1)
        {
            ToastUtil.showToast(manager.manualActivity,
                    R.string.app_update_not_available);
            return;
        }

        // An update that is already downloading only gets a toast, so no second flow is started.
        if (info.installStatus() == InstallStatus.DOWNLOADING)
        {
            ToastUtil.showToast(manager.manualActivity,
                    R.string.app_update_downloading);
            return;
        }

        boolean success = false;
        // A downloaded update is installed directly instead of starting a new flow.
        if (info.installStatus() == InstallStatus.DOWNLOADED)
        {
            try {
                InAppUpdateManager listeners = manager.listeners;
                AppUpdateManager updateManager = listeners.getUpdateManager();
                updateManager.completeUpdate();
                success = true;
            } catch (Exception e) {
                boolean inCompany = Logger.isInCompany;
            }
        } else {
            InAppUpdateManager listeners = manager.listeners;
            Activity manualActivity = manager.manualActivity;
            try {
                AppUpdateManager updateManager = listeners.getUpdateManager();
                // 1059 is the request code that the flow's activity result carries back to
                // manualActivity.
                success = updateManager.startUpdateFlowForResult(
                        info, updateType, manualActivity, 1059);
            } catch (Exception e) {
                boolean inCompany = Logger.isInCompany;
            }
        }

        // Any exception above leaves success false, as does a flow that did not start, so the user
        // sees the failure toast.
        if (!success)
        {
            ToastUtil.showToast(manager.manualActivity,
                    R.string.update_install_failed);
        }
    }
}
