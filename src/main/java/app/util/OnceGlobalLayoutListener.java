/*
 * One-shot global layout listener: it removes itself from the view's observer while it is alive,
 * then runs its action, so the action runs once.
 */
package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

import guide.GuideHandler;

final class OnceGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final Runnable action;

    OnceGlobalLayoutListener(View view, GuideHandler action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onGlobalLayout() {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnGlobalLayoutListener(this);
        }
        action.run();
    }
}
