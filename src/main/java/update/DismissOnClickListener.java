/*
 * Click handler that ignores which view was clicked and hands every click to
 * BaseDialog.dismissAll.
 */
package update;

import app.dialog.BaseDialog;

import android.view.View;

import androidx.annotation.NonNull;

final class DismissOnClickListener implements
        View.OnClickListener
{
    @Override
    public final void onClick(@NonNull View v)
    {
        BaseDialog.dismissAll();
    }
}
