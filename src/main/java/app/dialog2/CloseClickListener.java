/*
 * Click handler that closes the SingleDownloadDialog it was built with; it is attached to that
 * dialog's close icon.
 */
package app.dialog2;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final SingleDownloadDialog dialog;

    CloseClickListener(SingleDownloadDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.dismiss();
    }
}
