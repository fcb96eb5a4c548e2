/*
 * Infers soft keyboard visibility from layout passes of a root view and notifies the registered
 * listeners on each change. On every global layout it subtracts the visible window frame height
 * from the root view height. A gap above the threshold that f0_2.d derives from 100 counts as
 * shown. The keyboardShown flag makes notifications edge-triggered, so listeners hear once per
 * transition and not once per layout pass.
 */
package app.ringtone.util;


import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.f0_2;

import java.util.Iterator;
import java.util.LinkedList;

public final class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final LinkedList listeners = new LinkedList<>();
    private boolean keyboardShown;
    private final View rootView;

    public KeyboardVisibilityDetector(View root) {
        rootView = root;
        keyboardShown = false;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        View view = rootView;
        view.getWindowVisibleDisplayFrame(r);
        // For example, a root height of 2000 and a visible frame 1200 tall give a gap of 800,
        // which counts as shown if that exceeds the threshold.
        int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
        int thresholdPx = f0_2.d(rootView.getContext(), 100.0f);
        LinkedList listeners = this.listeners;
        if (!keyboardShown && heightDiff > thresholdPx) {
            keyboardShown = true;
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KeyboardVisibilityListener listener = (KeyboardVisibilityListener) iterator.next();
                // Null entries added through addListener are skipped.
                if (listener != null) {
                    listener.onKeyboardShown(heightDiff);
                }
            }
        }
        // A gap exactly equal to the threshold changes neither state.
        if (keyboardShown && heightDiff < thresholdPx) {
            keyboardShown = false;
            Iterator iterator2 = listeners.iterator();
            while (iterator2.hasNext()) {
                KeyboardVisibilityListener listener2 = (KeyboardVisibilityListener) iterator2.next();
                if (listener2 != null) {
                    listener2.onKeyboardHidden();
                }
            }
        }
    }

    public final void addListener(KeyboardVisibilityListener listener) {
        listeners.add(listener);
    }
}
