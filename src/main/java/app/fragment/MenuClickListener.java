package app.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.SettingActivity;
import com.lb.library.AndroidUtil;

import tool.music.ringtonemaker.R;

final class MenuClickListener implements Toolbar.OnMenuItemClickListener {

    final MainFragment fragment;

    MenuClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    /**
     * Other items return false so other handlers still get them. Settings is consumed even when
     * CommonHelpers.allowClick() is false.
     */
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_settings) {
            return false;
        }
        if (com.airbnb.lottie.CommonHelpers.allowClick()) {
            AndroidUtil.start(this.fragment.activity, SettingActivity.class);
        }
        return true;
    }
}
