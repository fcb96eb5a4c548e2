/*
 * Wraps the Play Core AppUpdateManager. It creates that manager lazily from the tracked
 * Application, registers itself for install-state updates and runs update-info lookups for
 * callbacks. An install event either finishes a downloaded update or shows a toast for the
 * pending, downloading, unknown and failed states; every other status is ignored.
 */
package update;

import app.util.ActivityTracker;
import app.util.ToastUtil;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import tool.music.ringtonemaker.R;

public final class InAppUpdateManager implements
        InstallStateUpdatedListener
{
    private AppUpdateManager updateManager;

    @Override
    public final void onStateUpdate(@NonNull InstallState state)
    {
        if (state.installStatus() == InstallStatus.DOWNLOADED)
        {
            // updateManager is non-null here, because this listener is registered only right after
            // getUpdateManager creates it.
            this.updateManager.completeUpdate();
        } else {
            Application app;
            int stringRes;
            if (state.installStatus() == InstallStatus.PENDING)
            {
                app = ActivityTracker.getInstance().getApplication();
                // With no tracked Application the state change is dropped without a toast.
                if (app == null) return;
                stringRes = R.string.app_update_pending;
            } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                app = ActivityTracker.getInstance().getApplication();
                if (app == null) return;
                stringRes = R.string.app_update_downloading;
            } else if (state.installStatus() == InstallStatus.UNKNOWN) {
                app = ActivityTracker.getInstance().getApplication();
                if (app == null) return;
                // UNKNOWN is reported with the download-failed text.
                stringRes = R.string.app_update_download_failed;
            } else {
                if (state.installStatus() != InstallStatus.FAILED) return;
                app = ActivityTracker.getInstance().getApplication();
                if (app == null) return;
                stringRes = R.string.update_install_failed;
            }
            ToastUtil.showToast(app, stringRes);
        }
    }

    final void checkUpdate(@NonNull update.UpdateInfoCallback callback)
    {
        Task<AppUpdateInfo> task = this.getUpdateManager()
                .getAppUpdateInfo();
        // A failed lookup reaches the callback as null, so each callback has to treat null as no
        // update information.
        task.addOnSuccessListener(
                new UpdateSuccessListener(callback));
        task.addOnFailureListener(
                new UpdateFailureListener(callback));
    }

    @NonNull public final AppUpdateManager getUpdateManager()
    {
        if (this.updateManager == null)
        {
            // Creation needs ActivityTracker to already hold the Application.
            this.updateManager =
                    AppUpdateManagerFactory.create(
                            ActivityTracker.getInstance().getApplication());
            // Registration happens once, together with creation, so the listener is never added
            // twice.
            this.updateManager.registerListener(this);
        }
        return this.updateManager;
    }
}
