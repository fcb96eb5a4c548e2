/*
 * Pager adapter that serves fragments and tab titles from two lists. The lists are read by the
 * same index, so a title's position must match its fragment's position.
 */
package com.prisario.ringtone.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

final class FragmentTabsAdapter extends FragmentStatePagerAdapter {
    private List fragments;
    private List titles;

    public FragmentTabsAdapter(FragmentManager fm, ArrayList fragments, ArrayList titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public final int getCount() {
        List fragments = this.fragments;
        // A null fragment list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    // Pages are always treated as changed so they get recreated
    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // With no titles list, the fragment's simple class name becomes the tab title. Otherwise
        // titles must have an entry for every page.
        return this.titles == null ? ((Fragment) fragments.get(position)).getClass().getSimpleName() : (CharSequence) this.titles.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return (Fragment) this.fragments.get(position);
    }
}
