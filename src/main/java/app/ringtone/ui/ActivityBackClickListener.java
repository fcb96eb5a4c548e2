/*
 * Closes a screen when a view is clicked by calling onBackPressed on the stored activity. The type
 * given at construction decides which activity class that stored BaseActivity is cast to.
 */
package app.ringtone.ui;

import android.view.View;

import com.prisario.ringtone.activity.ContactsActivity;
import com.prisario.ringtone.activity.ScanActivity;
import com.prisario.ringtone.activity.base.BaseActivity;

public final class ActivityBackClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final int type;
    @Override
    public final void onClick(View v) {
        int type = this.type;
        BaseActivity activity = this.activity;
        // Type 0 means a ContactsActivity, and every other value means a ScanActivity. A type that
        // doesn't match the real activity class throws ClassCastException on click.
        switch (type) {
            case 0: 
            {
                ContactsActivity contactsActivity = (ContactsActivity) activity;
                int flag = ContactsActivity.DEFAULT_FLAG;
                contactsActivity.onBackPressed();
            }
            return;
            default: 
            {
                ScanActivity scanActivity = (ScanActivity) activity;
                int value = ScanActivity.DEFAULT_VALUE;
                scanActivity.onBackPressed();
            }
            return;
        }
    }

    public ActivityBackClickListener(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
