/*
 * Dismisses the owning FadeSettingDialog when a touch on the root view lands outside the layout's
 * rectangle, built from its x, y and measured size, and consumes that touch. Example: layout at x
 * 0 with width 300, a touch at x 310 dismisses. Touches inside return false and pass on.
 */
package app.dialog2;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {

    final FadeSettingDialog dialog;
    final View layout;

    OutsideTouchListener(FadeSettingDialog dialog, View layout) {
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getX() < layout.getX()
                || event.getY() < layout.getY()
                || event.getX() > (layout.getX() + layout.getMeasuredWidth())
                || event.getY() > (layout.getY() + layout.getMeasuredHeight())) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
