/*
 * Task posted by the side menu after the settings screen opens; it calls closeMenu on the host
 * MainActivity.
 */
package app.fragment;

import com.prisario.ringtone.activity.MainActivity;

final class SettingsMenuTask implements Runnable {
    final SlidingMenuFragment owner;

    SettingsMenuTask(SlidingMenuFragment slidingMenuFragment) {
        this.owner = slidingMenuFragment;
    }

    @Override
    public final void run() {
        ((MainActivity) this.owner.activity).closeMenu();
    }
}
