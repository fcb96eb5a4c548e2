/*
 * Dismisses the owning `SaveClipFragment` when a touch lands outside the anchor view's rectangle,
 * meaning its position plus its measured size. Touches inside are not consumed.
 */
package app.dialog2;

import android.view.MotionEvent;
import android.view.View;

final class DismissOnTouchListener implements View.OnTouchListener {

    final View anchorView;

    final SaveClipFragment owner;

    DismissOnTouchListener(SaveClipFragment owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View anchor = anchorView;
        // Outside means left of, above, right of or below the anchor. For example, with the anchor
        // at x=40 and width 200, a touch at x=250 is past 240 and dismisses the dialog.
        if (motionEvent.getX() < anchor.getX() || motionEvent.getY() < anchor.getY() || motionEvent.getX() > anchor.getX() + (float) anchor.getMeasuredWidth() || motionEvent.getY() > anchor.getY() + (float) anchor.getMeasuredHeight()) {
            owner.dismiss();
            // Consuming the event stops it from reaching the view once the dialog is closing.
            return true;
        } else {
            return false;
        }
    }
}
