/*
 * Dialog whose body is a caller-supplied view, placed in a vertical layout with the padding from
 * CustomDialogParams. showCustom reuses the dialog already registered under the params' key, or
 * builds a new one, and then shows it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class CustomDialog extends BaseDialog {
    /**
     * The cast relies on the public constructor taking CustomDialogParams.
     */
    @Override
    protected final LinearLayout createContentLayout(Context context, DialogParams dialogParams) {
        CustomDialogParams customParams = (CustomDialogParams) dialogParams;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(customParams.paddingLeft,
                customParams.paddingTop,
                customParams.paddingRight,
                customParams.paddingBottom);

        if (customParams.customView != null) {
            // A view can have only one parent, so it is detached from any earlier layout, such as
            // a previous dialog built from the same params, before being added here.
            if (customParams.customView.getParent() != null) {
                ((ViewGroup) customParams.customView.getParent())
                        .removeView(customParams.customView);
            }
            // Full width and wrapped height, with the params' margin on the left and right and
            // none above or below.
            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 0;
            lp.topMargin = lp.bottomMargin;
            lp.rightMargin = lp.leftMargin = customParams.margin;
            contentLayout.addView(customParams.customView, lp);
        }

        return contentLayout;
    }

    public CustomDialog(Context context, CustomDialogParams params) {
        super(context, params);
    }

    public static void showCustom(Activity activity, CustomDialogParams params) {
        // No dialog is created or shown for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        String key = params.buildKey(activity);
        BaseDialog dialog = (BaseDialog) activeDialogs.get(key);
        if (dialog == null) {
            dialog = new CustomDialog(activity, params);
        }
        dialog.show();
    }
}
