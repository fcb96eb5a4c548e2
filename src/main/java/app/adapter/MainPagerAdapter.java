/*
 * Feeds a fixed list of fragments and optional titles to a ViewPager through
 * FragmentStatePagerAdapter. It also records which fragment is on screen, so callers can reach it
 * through getCurrentFragment.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.ui.ThemeAwareFragment;

public final class MainPagerAdapter extends FragmentStatePagerAdapter {
    private List fragments;
    private List titles;
    private ThemeAwareFragment currentFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, List fragmentList, ArrayList titleList) {
        super(fragmentManager);
        this.titles = titleList;
        this.fragments = fragmentList;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // When there are no titles, the tab label falls back to the fragment's simple class name.
        return this.titles == null ? ((ThemeAwareFragment)fragments.get(position)).getClass().getSimpleName() : (CharSequence) this.titles.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so every notifyDataSetChanged makes the pager drop and recreate all
        // of its pages.
        return -2;
    }

    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        // The cast requires every page object to be a ThemeAwareFragment.
        this.currentFragment = (ThemeAwareFragment)obj;
        super.setPrimaryItem(viewGroup, i, obj);
    }

    public final ThemeAwareFragment getCurrentFragment() {
        return this.currentFragment;
    }
}
