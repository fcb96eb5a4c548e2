/*
 * Settings for CustomDialog: the view to embed and its side margin.
 */
package app.dialog;

import android.view.View;

public final class CustomDialogParams extends DialogParams {
    public View customView;
    public int margin;
}
