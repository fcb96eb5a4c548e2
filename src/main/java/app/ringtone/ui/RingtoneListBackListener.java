/*
 * Click listener that treats any click as a back press on the RingtoneListActivity it was built
 * with, calling its onBackPressed whatever view was clicked.
 */
package app.ringtone.ui;

import android.view.View;

import com.prisario.ringtone.activity.RingtoneListActivity;

public final class RingtoneListBackListener
        implements View.OnClickListener {
    public final RingtoneListActivity activity;
    @Override
    public final void onClick(View v) {
        int value = RingtoneListActivity.DEFAULT_VALUE;
        activity.onBackPressed();
    }

    public RingtoneListBackListener(RingtoneListActivity activity) {
        this.activity = activity;
    }
}
