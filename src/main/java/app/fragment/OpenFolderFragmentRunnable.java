/*
 * Replaces the host activity's fragment with a new FolderFragment whose "currentType" argument is
 * 0; the key must match the one that FolderFragment.initView reads. The host must be a
 * BaseActivity.
 */
package app.fragment;

import android.os.Bundle;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

final class OpenFolderFragmentRunnable implements Runnable {

    final SlidingMenuFragment menuFragment;

    OpenFolderFragmentRunnable(SlidingMenuFragment slidingMenuFragment) {
        this.menuFragment = slidingMenuFragment;
    }

    public final void run() {
        BActivity activity = (BaseActivity) menuFragment.activity;
        FolderFragment fragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentType", 0);
        fragment.setArguments(bundle);
        activity.switchFragment(fragment);
    }
}
