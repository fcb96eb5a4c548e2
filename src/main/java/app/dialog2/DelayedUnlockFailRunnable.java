/*
 * Shows UnlockFailDialog with the listener's dialog callback; the dialog's activity must be a
 * BaseActivity or the cast throws.
 */
package app.dialog2;

import com.prisario.ringtone.activity.base.BaseActivity;

final class DelayedUnlockFailRunnable implements Runnable {
    final AdWatchListener parent;

    DelayedUnlockFailRunnable(AdWatchListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        new UnlockFailDialog(parent.dialog.callback).show(((BaseActivity) parent.dialog.activity).getSupportFragmentManager(), null);
    }
}
