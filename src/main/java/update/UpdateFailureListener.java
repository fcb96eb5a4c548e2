/*
 * Play Core failure listener that drops the exception and reports the failure to its callback as a
 * null AppUpdateInfo, which the callbacks handle as no update information.
 */
package update;


import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

final class UpdateFailureListener implements
        OnFailureListener
{
    final update.UpdateInfoCallback callback;

    @Override
    public final void onFailure(@NonNull Exception ex)
    {
        this.callback.onUpdateInfo(null);
    }

    UpdateFailureListener(@NonNull update.UpdateInfoCallback ic_callback)
    {
        this.callback = ic_callback;
    }
}
