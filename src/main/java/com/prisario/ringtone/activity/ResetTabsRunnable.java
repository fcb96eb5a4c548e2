package com.prisario.ringtone.activity;

import androidx.appcompat.widget.e4_2;

import com.google.android.material.tabs.TabLayout;

final class ResetTabsRunnable implements Runnable {
    final AudioOutputActivity activity;

    @Override
    public final void run() {
        TabLayout tabLayout = this.activity.tabLayout;
        // getTabAt can return null, and those tabs are skipped.
        for (int i7 = 0; i7 < tabLayout.getTabCount(); i7++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i7);
            if (tabAt != null) {
                e4_2.a(tabAt.view, null);
            }
        }
    }

    ResetTabsRunnable(AudioOutputActivity audioOutputActivity) {
        this.activity = audioOutputActivity;
    }
}
