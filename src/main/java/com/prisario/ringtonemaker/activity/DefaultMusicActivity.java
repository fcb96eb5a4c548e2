/*
 * Shows two music list pages, popular and favorite, as tabs over a swipeable pager, and ties their
 * playback to this screen's lifecycle. onCreate builds new page instances every time and keeps
 * them in fields. onPause and onDestroy call onVisibilityChanged(false), which stops playback on
 * both pages. onResume resumes only the page at the pager's current index. Index 0 is the popular
 * page and index 1 the favorite page, matching the order in which the pages are added.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.FavoriteMusicFragment;
import com.prisario.ringtonemaker.activity.fragment.PopularMusicFragment;
import com.prisario.ringtonemaker.view.AudioMixerViewPager;
import com.lb.library.ScreenUtil;
import com.lb.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import app.common.media.util.LaunchHelper;
import tool.music.ringtonemaker.R;

public class DefaultMusicActivity extends BaseActivity {

    private TabLayout tabLayout;
    private AudioMixerViewPager viewPager;
    private PopularMusicFragment popularFragment;
    private FavoriteMusicFragment favoriteFragment;

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only hiding does anything: both pages stop playback, and visible=true leaves them alone.
        // The null checks allow a call before onCreate has created the pages.
        if (popularFragment != null && !visible) {
            popularFragment.stopPlayback();
        }
        if (favoriteFragment != null && !visible) {
            favoriteFragment.stopPlayback();
        }
    }

    /**
     * Stops the page the flag names (true for popular, false for favorite) and resumes nothing.
     */
    public void updateFragments(boolean isPopular) {
        if (isPopular) {
            if (popularFragment != null) {
                popularFragment.stopPlayback();
            }
        } else {
            if (favoriteFragment != null) {
                favoriteFragment.stopPlayback();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removed before super restores it, so the pager's fresh fragments are the ones shown.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.default_music_layout);
        StatusBarUtil.setupStatusBar(this, false);
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.main_tab_music);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // Runs the launch hook only on a first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            LaunchHelper.onActivityCreated(this, false);
        }

        tabLayout = findViewById(R.id.default_tab_layout);
        viewPager = findViewById(R.id.default_music_viewpager);

        // Titles and fragments are two parallel lists, so their orders must match; onResume also
        // relies on position 0 being the popular page.
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.online_popular));
        titles.add(getResources().getString(R.string.online_favorite));

        popularFragment = new PopularMusicFragment();
        favoriteFragment = new FavoriteMusicFragment();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(popularFragment);
        fragments.add(favoriteFragment);

        MusicPagerAdapter adapter = new MusicPagerAdapter(this, getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        b.g.h.h0.a(tabLayout, 10.0F);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the tab strip at least as wide as the screen.
        tabLayout.setMinimumWidth(ScreenUtil.getScreenWidth(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback after the base teardown, so no page keeps playing once the screen is
        // gone.
        onVisibilityChanged(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only the visible page, chosen by the pager index: 0 is popular, 1 is favorite.
        if (popularFragment != null && viewPager.getCurrentItem() == 0) {
            popularFragment.resumePage();
        }
        if (favoriteFragment != null && viewPager.getCurrentItem() == 1) {
            favoriteFragment.resumePage();
        }
    }
}
