/*
 * Routes clicks for two screens by a type code fixed at construction: type 0 sends a back press to
 * an AudioConvertActivity, and any other type toggles a SelectVideoActivity's menu frame. The
 * activity must match the type, or the cast throws.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import com.prisario.ringtone.activity.base.BaseActivity;

final class ActionClickListener implements View.OnClickListener {
    public final int type;
    final BaseActivity activity;

    @Override
    public final void onClick(View view) {
        int i = this.type;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                ((AudioConvertActivity) baseActivity).onBackPressed();
                return;
            default:
                SelectVideoActivity selectVideoActivity = (SelectVideoActivity) baseActivity;
                int visibility = selectVideoActivity.menuFrame.getVisibility();
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a visible menu is hidden and
                // a gone or invisible one is shown.
                selectVideoActivity.menuFrame.setVisibility(visibility != 0 ? 0 : 8);
                return;
        }
    }

    public ActionClickListener(BaseActivity baseActivity, int i) {
        this.type = i;
        this.activity = baseActivity;
    }
}
