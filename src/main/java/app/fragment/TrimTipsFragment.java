/*
 * Audio editor tips screen: sizes the status bar gap and sets up a toolbar with a back icon and
 * the tips title. The back icon goes through BackClickListener to goBack.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.ThemeAwareFragment;
import app.util.StatusBarUtils;

import tool.music.ringtonemaker.R;

public class TrimTipsFragment extends ThemeAwareFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_trim_tips;
    }

    @Override
    protected final void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtils.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_editor_tips);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }
}
