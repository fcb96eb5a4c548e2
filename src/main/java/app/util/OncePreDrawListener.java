/*
 * One-shot pre-draw listener: it removes itself while the observer is alive, runs the action, then
 * returns false, which cancels the current draw pass.
 */
package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.prisario.ringtone.view.MyTabLayout;

final class OncePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final Runnable action;

    OncePreDrawListener(MyTabLayout view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final boolean onPreDraw() {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(this);
        }
        action.run();
        return false;
    }
}
