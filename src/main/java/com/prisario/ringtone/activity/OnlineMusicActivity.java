/*
 * Hosts the online music area as a four-page pager (categories, popular, downloads, favourites)
 * under a row of text tabs. The tabs are the children of tab_layout; a tap on the i-th child
 * selects page i, so their order must match the order of the fragment and title lists. The
 * downloads and favourites pages are both FavoriteFragment, told apart by the "type" argument.
 * selectCategory stores the chosen category in a public field and asks the popular page to
 * refresh, and setTabsEnabled locks both tapping and swiping.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.view.AudioMixerViewPager;

import app.editor.PlayerManager;
import app.fragment.FavoriteFragment;
import app.fragment.OnlineCategoriesFragment;
import app.fragment.PopularFragment;
import app.ringtone.util.AdManager;
import app.util.WindowUtils2;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class OnlineMusicActivity extends BaseActivity implements View.OnClickListener {
    public Category category;
    ConstraintLayout tabLayout;
    FavoriteFragment downloadFragment;
    private FavoriteFragment favoriteFragment;
    private PopularFragment popularFragment;
    private OnlineCategoriesFragment categoriesFragment;
    private AudioMixerViewPager viewPager;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_online_music;
    }

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops the fragment state saved by the support library from this bundle before the
            // pager is set up.
            savedInstanceState.remove("android:support:fragments");
        }
        WindowUtils2.setStatusBarStyle(false, this);
        WindowUtils2.adjustHeightToStatusBar(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.main_tab_music);
        toolbar.setNavigationOnClickListener(new BackButtonClickListener(this, 1));
        // The interstitial is shown only on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            AdManager.showFeaturesInterstitial(this);
        }
        viewPager = findViewById(R.id.default_music_viewpager);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.categories));
        titles.add(getResources().getString(R.string.online_popular));
        titles.add(getResources().getString(R.string.download));
        titles.add(getResources().getString(R.string.online_favorite));
        popularFragment = new PopularFragment();
        int fragmentAllType = FavoriteFragment.TYPE_ALL;
        Bundle favorite = new Bundle();
        // Type 0 configures this FavoriteFragment as the favourites page; the downloads page below
        // uses type 1.
        favorite.putInt("type", 0);
        favoriteFragment = new FavoriteFragment();
        favoriteFragment.setArguments(favorite);
        Bundle download = new Bundle();
        download.putInt("type", 1);
        downloadFragment = new FavoriteFragment();
        downloadFragment.setArguments(download);
        categoriesFragment = new OnlineCategoriesFragment();
        // Index order here (categories, popular, downloads, favourites) matches the titles list
        // and the tab children.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(categoriesFragment);
        fragments.add(popularFragment);
        fragments.add(downloadFragment);
        fragments.add(favoriteFragment);
        FragmentTabsAdapter pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments, titles);
        // Clears any page listeners before the adapter is set; OnlineMusicPageListener is added
        // only after the tab styles are initialised.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setOnClickListener(this);
        }
        // Page 0 is selected at start, so the first tab child is styled as selected; it must be a
        // TextView for this cast.
        TextView selectedView = (TextView) tabLayout.getChildAt(0);
        selectedView.setSelected(true);
        selectedView.setTextColor(getResources().getColor(R.color.black));
        viewPager.addOnPageChangeListener(new OnlineMusicPageListener(this));
    }

    @Override
    public void onClick(View v) {
        // Finds the index of the tapped child by identity and selects that page; views outside the
        // tab row select nothing.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (v == tabLayout.getChildAt(i)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }


    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Stops PlayerManager whether or not it is playing, while onPause only pauses it when it
        // is playing.
        PlayerManager.getInstance().stop();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
    }

    /**
     * Turns off both tab clicks and swipe paging together, so the current page cannot be changed
     * either way.
     */
    public final void setTabsEnabled(boolean enabled) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setClickable(enabled);
        }
        viewPager.setScrollable(enabled);
    }

    static void updateTabStyle(OnlineMusicActivity activity, TextView textView, boolean selected) {
        textView.setSelected(selected);
        // Selected tabs are black; others use tab_un_select_text_color.
        textView.setTextColor(activity.getResources().getColor(selected ? R.color.black : R.color.tab_un_select_text_color));
    }

    /**
     * The category is kept in a public field; popularFragment is null until initViews has run, so
     * the refresh is skipped before then.
     */
    public final void selectCategory(Category category) {
        this.category = category;
        if (popularFragment != null) {
            popularFragment.refreshData();
        }
    }


}
