/*
 * Closes the host's menu; the host must be a MainActivity or the cast throws a ClassCastException.
 */
package app.fragment;

import com.prisario.ringtone.activity.MainActivity;

final class RefreshMainRunnable implements Runnable {

    final SlidingMenuFragment menuFragment;

    RefreshMainRunnable(SlidingMenuFragment slidingMenuFragment) {
        this.menuFragment = slidingMenuFragment;
    }

    public final void run() {
        ((MainActivity) this.menuFragment.activity).closeMenu();
    }
}
