/*
 * One click listener serves three screens. type 0 runs AudioSelectActivity's back handling, 1 runs
 * OnlineMusicActivity's, and any other value runs SettingActivity's.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import com.prisario.ringtone.activity.base.BaseActivity;

final class BackButtonClickListener implements View.OnClickListener {
    public final int type;
    final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        int type = this.type;
        BaseActivity activity = this.activity;
        // The activity must match type, because each case casts it and a mismatch throws
        // ClassCastException.
        switch (type) {
            case 0:
                ((AudioSelectActivity) activity).onBackPressed();
                return;
            case 1:
                ((OnlineMusicActivity) activity).onBackPressed();
                return;
            default:
                ((SettingActivity) activity).onBackPressed();
                return;
        }
    }

    public BackButtonClickListener(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
