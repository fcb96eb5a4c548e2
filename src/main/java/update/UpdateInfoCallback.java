/*
 * Receives the result of one update lookup; null stands for a failed lookup.
 */
package update;

import com.google.android.play.core.appupdate.AppUpdateInfo;

interface UpdateInfoCallback
{
    void onUpdateInfo(AppUpdateInfo info);
}
