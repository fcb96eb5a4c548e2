/*
 * Runnable that focuses a view and then asks the given InputMethodManager to show the soft
 * keyboard for it.
 */
package app.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusAndShowKeyboardTask implements Runnable {
    final View view;
    final InputMethodManager inputMethodManager;

    FocusAndShowKeyboardTask(View view, InputMethodManager inputMethodManager) {
        this.view = view;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final void run() {
        View view = this.view;
        // Focus comes first so the keyboard targets this view.
        view.requestFocus();
        this.inputMethodManager.showSoftInput(view, 0);
    }
}
