package com.prisario.ringtone.activity;

import androidx.fragment.app.p1_2;

import java.util.ArrayList;
import java.util.List;

/**
 * When titles is given, it must have an entry for every index of fragments.
 */
final class FragmentTabsAdapter extends p1_2 {
    private List fragments;
    private List titles;

    public FragmentTabsAdapter(androidx.fragment.app.j1_2 fm, ArrayList fragments, ArrayList titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public final int c() {
        List fragments = this.fragments;
        // A null fragment list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    // Pages are always treated as changed so they get recreated
    @Override
    public final int d() {
        return -2;
    }

    @Override
    public final CharSequence e(int position) {
        // With no titles, a page is labelled with its fragment's simple class name.
        return this.titles == null ? ((androidx.fragment.app.i0_2) fragments.get(position)).getClass().getSimpleName() : (CharSequence) this.titles.get(position);
    }

    @Override
    public final androidx.fragment.app.i0_2 o(int position) {
        return (androidx.fragment.app.i0_2) this.fragments.get(position);
    }
}
