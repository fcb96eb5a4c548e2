/*
 * Runnable that shows a prepared Toast, so the show can be posted to another thread's queue.
 */
package app.util;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
    final Toast toast;


    ShowToastRunnable(Toast toast) {
        this.toast = toast;
    }

    @Override
    public final void run() {
        this.toast.show();
    }
}
