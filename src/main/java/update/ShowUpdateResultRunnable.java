/*
 * Carries one lookup result to UpdateCheckTask.handleUpdateInfo after a delay, so the task can
 * hold back a fast answer until its minimum wait has passed.
 */
package update;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;

final class ShowUpdateResultRunnable implements
        Runnable
{
    final update.UpdateCheckTask owner;
    final AppUpdateInfo info;

    @Override
    public final void run()
    {
        this.owner.handleUpdateInfo(this.info);
    }

    ShowUpdateResultRunnable(@NonNull update.UpdateCheckTask checkTask, AppUpdateInfo info)
    {
        super();
        this.owner = checkTask;
        this.info = info;
    }
}
