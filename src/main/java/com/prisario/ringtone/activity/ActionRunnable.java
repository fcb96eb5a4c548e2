/*
 * Runnable that performs one of two actions on the activity it was built with, chosen by an int
 * type fixed at construction. Type 0 closes every activity tracked by ActivityTracker. Any other
 * type refreshes the fragment in SelectVideoActivity's container slot and reloads the one in its
 * menu slot.
 */
package com.prisario.ringtone.activity;

import androidx.fragment.app.Fragment;

import app.fragment.VideoDirFragment;
import app.fragment.VideoFileFragment;
import app.util.ActivityTracker;

import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

final class ActionRunnable implements Runnable {
    final BaseActivity activity;
    public final int type;

    @Override
    public final void run() {
        int i7 = this.type;
        BaseActivity baseActivity = this.activity;
        switch (i7) {
            case 0:
                ActivityTracker.getInstance().finishAllActivities();
                return;
            default:
                // Any non-zero type requires the activity to be a SelectVideoActivity; an activity
                // of another class makes this cast throw ClassCastException.
                SelectVideoActivity selectVideoActivity = (SelectVideoActivity) baseActivity;
                Fragment containerFragment = selectVideoActivity.getSupportFragmentManager().findFragmentById(R.id.container);
                // Each slot is checked by type, so an empty slot (null) or a fragment of a
                // different class is left alone.
                if (containerFragment instanceof VideoFileFragment) {
                    ((VideoFileFragment) containerFragment).refreshState();
                }
                Fragment menuFragment = selectVideoActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
                if (menuFragment instanceof VideoDirFragment) {
                    ((VideoDirFragment) menuFragment).reloadData();
                    return;
                }
                return;
        }
    }

    public ActionRunnable(BaseActivity baseActivity, int i7) {
        this.type = i7;
        this.activity = baseActivity;
    }
}
