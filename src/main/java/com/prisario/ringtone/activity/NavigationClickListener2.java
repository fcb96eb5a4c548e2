/*
 * Click listener that hands a view click to RecordActivity's onBackPressed, so the click acts like
 * pressing back on that screen.
 */
package com.prisario.ringtone.activity;

import android.view.View;

final class NavigationClickListener2 implements View.OnClickListener {
    final RecordActivity activity;

    NavigationClickListener2(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
