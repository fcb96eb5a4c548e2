/*
 * Switches the host activity, which must be a BaseActivity, to a MainFragment; each run creates a
 * new instance.
 */
package app.fragment;

import com.prisario.ringtone.activity.base.BaseActivity;

final class OpenMainFragmentRunnable implements Runnable {

    final SlidingMenuFragment menuFragment;

    OpenMainFragmentRunnable(SlidingMenuFragment slidingMenuFragment) {
        this.menuFragment = slidingMenuFragment;
    }

    public final void run() {
        ((BaseActivity) menuFragment.activity).switchFragment(new MainFragment());
    }
}
