/*
 * Runnable that asks the given InputMethodManager to show the soft keyboard for the stored view
 * without requesting focus first. ViewStateUtils2.showKeyboard posts it with a delay when no view
 * is given.
 */
package app.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardDelayedTask implements Runnable {
    final InputMethodManager inputMethodManager;

    final View view;

    ShowKeyboardDelayedTask(View view, InputMethodManager inputMethodManager) {
        this.inputMethodManager = inputMethodManager;
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager2 = this.inputMethodManager;
        View view = this.view;
        inputMethodManager2.showSoftInput(view, 0);
    }
}
