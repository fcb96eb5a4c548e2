/*
 * Click listener shared by four screens and chosen by a type code. Types 0, 1 and 2 call back
 * handling on the merge, audio preview and convert preview activities. Any other type sends a
 * WelcomeActivity straight to the main screen. The activity passed in must match its type code, or
 * the cast fails.
 */
package com.prisario.ringtone.activity;

import android.view.View;

import com.prisario.ringtone.activity.base.BaseActivity;

final class BackClickListener implements View.OnClickListener {
    public final int type;
    final BaseActivity activity;

    @Override 
    public final void onClick(View view) {
        int i = this.type;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                ((AudioMergeActivity2) baseActivity).onBackPressed();
                return;
            case 1:
                ((AudioPreviewActivity) baseActivity).onBackPressed();
                return;
            case 2:
                ((ConvertPreviewActivity) baseActivity).onBackPressed();
                return;
            default:
                WelcomeActivity.goToMain((WelcomeActivity) baseActivity);
                return;
        }
    }

    public BackClickListener(BaseActivity baseActivity, int i) {
        this.type = i;
        this.activity = baseActivity;
    }
}
