/*
 * Toolbar menu listener that handles every menu item the same way: it passes its
 * RingtoneListActivity to RingtoneListActivity.finishActivity and returns true to mark the click
 * as handled.
 */
package app.ringtone.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.RingtoneListActivity;

public final class RingtoneListMenuListener implements Toolbar.OnMenuItemClickListener {
    public final RingtoneListActivity activity;
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        RingtoneListActivity.finishActivity(activity);
        return true;
    }

    public RingtoneListMenuListener(RingtoneListActivity activity) {
        this.activity = activity;
    }
}
