/*
 * Keeps OnlineMusicActivity's tab strip in step with its pager. On each page selection, every tab
 * child is reset to the unselected style and then the chosen one is styled as selected. The scroll
 * callbacks do nothing.
 */
package com.prisario.ringtone.activity;

import android.widget.TextView;

import pager.PageChangeListener;

final class OnlineMusicPageListener implements PageChangeListener {
    final OnlineMusicActivity activity;

    OnlineMusicPageListener(OnlineMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        OnlineMusicActivity activity = this.activity;
        // Every child of tabLayout is cast to TextView, so any other child type throws
        // ClassCastException.
        for (int i = 0; i < activity.tabLayout.getChildCount(); i++) {
            OnlineMusicActivity.updateTabStyle(activity, (TextView) activity.tabLayout.getChildAt(i), false);
        }
        OnlineMusicActivity.updateTabStyle(activity, (TextView) activity.tabLayout.getChildAt(position), true);
        // Selecting page 2 also calls reloadIfAll on downloadFragment.
        if (position == 2) {
            activity.downloadFragment.reloadIfAll();
        }
    }
}
