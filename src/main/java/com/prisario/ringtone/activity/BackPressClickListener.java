/*
 * Click listener that calls onBackPressed on the activity it was built with, casting by type: 0
 * casts to AudioMixActivity, and any other value casts to OnlineCategoryActivity.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import com.prisario.ringtone.activity.base.BaseActivity;

final class BackPressClickListener implements View.OnClickListener {
    final BaseActivity activity;
    public final int type;

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((AudioMixActivity) this.activity).onBackPressed();
                break;
            default:
                ((OnlineCategoryActivity) this.activity).onBackPressed();
                break;
        }
    }

    public BackPressClickListener(BaseActivity baseActivity, int i7) {
        this.type = i7;
        this.activity = baseActivity;
    }
}
