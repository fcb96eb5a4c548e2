/*
 * Toggles the host's menu when the toolbar navigation icon is pressed; the host must be a
 * MainActivity or the cast throws.
 */
package app.fragment;

import android.view.View;

import com.prisario.ringtone.activity.MainActivity;

final class NavClickListener implements View.OnClickListener {
    
    final MainFragment fragment;

    NavClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    public final void onClick(View view) {
        ((MainActivity) this.fragment.activity).toggleMenu();
    }
}
