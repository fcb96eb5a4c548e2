/*
 * Closes the menu of the host MainActivity; any other type of host makes the cast throw.
 */
package app.fragment;

import com.prisario.ringtone.activity.MainActivity;

final class UpdateMainRunnable implements Runnable {

    final SlidingMenuFragment menuFragment;

    UpdateMainRunnable(SlidingMenuFragment slidingMenuFragment) {
        this.menuFragment = slidingMenuFragment;
    }

    public final void run() {
        ((MainActivity) this.menuFragment.activity).closeMenu();
    }
}
