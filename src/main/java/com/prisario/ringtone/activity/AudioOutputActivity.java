/*
 * Shows the user's output files on two tabbed pages, both OutputFolderFragment instances: type 0
 * under the audio tab and type 1 under the record tab. The intent's "outType" picks the starting
 * page. A selection-mode flag controls the toolbar title and menu, disables tab clicks and pager
 * swiping, and is passed to the current fragment. Back first leaves selection mode; otherwise it
 * queues a StartupTask on the background executor and switches to MainActivity. Shared
 * PlayerManager playback is paused on pause and released on destroy.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.ringtone.ui.AudioOutputBackListener;
import app.ringtone.ui.StartupTask;
import app.adapter.MainPagerAdapter;
import app.editor.PlayerManager;
import app.concurrent.BackgroundExecutor;
import app.fragment.OutputFolderFragment;
import app.ringtone.util.AdManager;
import app.ui.ThemeAwareFragment;
import app.util.ViewStateUtils;
import app.util.WindowUtils2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.view.AudioMixerViewPager;
import com.prisario.ringtone.view.MyTabLayout;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class AudioOutputActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, TabLayout.OnTabSelectedListener {

    MyTabLayout tabLayout;
    private Toolbar toolbar;
    private AudioMixerViewPager pager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Used as the page index when the intent has no "outType", so the audio tab shows first.
     */
    public static final int defaultOutType = 0;
    private int outType;
    private ArrayList fragments;

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        //拿到从外部类传过来的参数，选择一开始的页面
        if (getIntent() != null) {
            outType = getIntent().getIntExtra("outType", defaultOutType);
        }
        WindowUtils2.adjustHeightToStatusBar(parent.findViewById(R.id.status_bar_space));
        toolbar = parent.findViewById(R.id.toolbar);
        // Called before pagerAdapter exists, so in normal mode it returns before inflating any
        // menu. The tab's fragment supplies the menu through onCreateOptionsMenu.
        updateToolbar();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(R.string.main_tab_outputfolder);
        toolbar.setNavigationOnClickListener(new AudioOutputBackListener(this));
        // Index 0 holds the type-0 audio fragment and index 1 the type-1 record fragment, matching
        // the title order and the outType values.
        fragments = new ArrayList<>(2);
        OutputFolderFragment audioFragment = new OutputFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        audioFragment.setArguments(bundle);
        fragments.add(audioFragment);
        OutputFolderFragment recordFragment = new OutputFolderFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        recordFragment.setArguments(bundle1);
        fragments.add(recordFragment);
        ArrayList<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.audio));
        titles.add(getString(R.string.record));
        pager = parent.findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        pager.setAdapter(pagerAdapter);
        tabLayout = parent.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(pager);
        // The page is chosen after the tabs are bound to the pager, so the tab strip follows the
        // chosen page.
        pager.setCurrentItem(outType);
        ViewStateUtils.setup(tabLayout, new ResetTabsRunnable(this));
        // The interstitial appears only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AdManager.showFeaturesInterstitial(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_output_folder;
    }

    @Override
    public void onBackPressed() {
        // The first back press clears the fragment's selection, turns its select mode off and
        // restores the toolbar and tabs. Only a later press leaves the screen.
        if (selectMode) {
            selectMode = false;
            ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).clearSelection();
            ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).setSelectMode(selectMode);
            updateToolbar();
            updateTabsClickable();
        } else {
            BackgroundExecutor.getExecutor().execute(new StartupTask());
            AndroidUtil.start(this, MainActivity.class);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().release();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select:
                enterSelectMode();
                break;
            case R.id.menu_share:
                ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).shareSelected();
                break;
            case R.id.menu_delete:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).deleteSelected();
                }
                break;

        }
        return true;
    }

    public void refreshMenu() {
        // Rebuilds the toolbar menu through the current fragment.
        pagerAdapter.getCurrentFragment().onCreateOptionsMenu(toolbar.getMenu(), getMenuInflater());
    }

    public void refreshSelection() {
        // Does nothing outside selection mode.
        if (selectMode) {
            ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).updateSelection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
    }

    private void updateTabsClickable() {
        // The tab views are the children of the TabLayout's first child, which is cast to
        // LinearLayout. The pager's swiping is toggled along with them, so the page cannot change
        // during a selection.
        LinearLayout parent = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View tab = parent.getChildAt(i);
            if (tab != null) {
                tab.setClickable(!selectMode);
            }
        }
        pager.setScrollable(!selectMode);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The fragment is looked up in the local list by tab position, not through the adapter.
        ThemeAwareFragment fragment = (ThemeAwareFragment) fragments.get(position);
        fragment.onCreateOptionsMenu(toolbar.getMenu(), getMenuInflater());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Starts false and is flipped only by enterSelectMode, exitSelectMode and onBackPressed.
     */
    private boolean selectMode = false;

    public OutputFolderFragment getCurrentFragment() {
        return (OutputFolderFragment) pagerAdapter.getCurrentFragment();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void updateToolbar() {
        // The menu is cleared on every call, so only one of the two menus is ever present.
        // Selection mode starts with a count of 0 in the title.
        toolbar.getMenu().clear();
        if (selectMode) {
            toolbar.setTitle("0 " + getString(R.string.selectd));
            toolbar.setNavigationIcon(R.drawable.vector_search_clear);
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_selected);
        } else {
            toolbar.setTitle(R.string.main_tab_outputfolder);
            toolbar.setNavigationIcon(R.drawable.vector_menu_back);
            if (pagerAdapter == null) {
                return;
            }
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_normal);
        }
    }

    public void enterSelectMode() {
        selectMode = true;
        updateToolbar();
        updateTabsClickable();
        ((OutputFolderFragment) pagerAdapter.getCurrentFragment()).setSelectMode(selectMode);
    }

    /**
     * Unlike onBackPressed, this resets only the toolbar and the tabs and does not clear or notify
     * the current fragment.
     */
    public void exitSelectMode(boolean isShowPopup) {
        selectMode = false;
        updateToolbar();
        updateTabsClickable();
    }

    public void updateSelectedCount(int count) {
        // Counts that arrive outside selection mode are ignored, so the normal title is kept.
        if (selectMode) {
            toolbar.setTitle(count + " " + getString(R.string.selectd));
        }
    }

}
