/*
 * Main-thread task shared by two dialogs and selected by action. Action 0 treats the owner as a
 * FadeRenderDialog and reports a failed render. Any other value treats the owner as a
 * SingleDownloadDialog and refreshes that dialog's list row. The owner must match the action's
 * type, since it is cast without a check.
 */
package app.dialog2;

import app.adapter.AudioListAdapter;
import app.ui.ThemedDialogFragment;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;

import tool.music.ringtonemaker.R;

final class RenderTaskRunnable implements Runnable {
    public final int action;
    final ThemedDialogFragment owner;

    public RenderTaskRunnable(ThemedDialogFragment owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    public final void run() {
        int i = this.action;
        ThemedDialogFragment owner = this.owner;
        switch (i) {
            case 0:
                FadeRenderDialog fadeRenderDialog = (FadeRenderDialog) owner;
                fadeRenderDialog.dismissAllowingStateLoss();
                ToastUtil.showToast(fadeRenderDialog.activity, R.string.convert_fail);
                return;
            default:
                SingleDownloadDialog singleDownloadDialog = (SingleDownloadDialog) owner;
                // Redraws the row at the dialog's position and reposts itself every 100 ms for as
                // long as AppHelpers.downloadState reports a non-zero state for the dialog's path.
                AudioListListener contactsAdapter = singleDownloadDialog.adapter;
                ((AudioListAdapter) contactsAdapter).notifyItemChanged(singleDownloadDialog.position);
                // keep refreshing the item while the download is still active
                if (android.support.v4.media.session.AppHelpers.downloadState(singleDownloadDialog.path) != 0) {
                    MainThreadExecutor.getInstance().postDelayed(this, 100L);
                    return;
                }
                return;
        }
    }
}
