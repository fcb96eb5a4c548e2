/*
 * Play Core success listener, registered without a type argument, that casts the result to
 * AppUpdateInfo and passes it to its callback; any other result type would fail the cast.
 */
package update;


import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

final class UpdateSuccessListener implements
        OnSuccessListener
{
    final update.UpdateInfoCallback callback;

    @Override
    public final void onSuccess(Object obj)
    {
        AppUpdateInfo updateInfo = (AppUpdateInfo) obj;
        this.callback.onUpdateInfo(updateInfo);
    }

    UpdateSuccessListener(@NonNull update.UpdateInfoCallback ic_callback)
    {
        super();
        this.callback = ic_callback;
    }
}
