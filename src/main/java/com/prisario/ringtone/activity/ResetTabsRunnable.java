/*
 * Runnable that clears the tooltip text on every tab view of AudioOutputActivity's TabLayout and
 * skips indexes where getTabAt returns null. Passing null to TooltipCompat.setTooltipText removes
 * the long-press tooltip.
 */
package com.prisario.ringtone.activity;

import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.tabs.TabLayout;

final class ResetTabsRunnable implements Runnable {
    final AudioOutputActivity activity;

    @Override
    public final void run() {
        TabLayout tabLayout = this.activity.tabLayout;
        for (int i7 = 0; i7 < tabLayout.getTabCount(); i7++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i7);
            if (tabAt != null) {
                TooltipCompat.setTooltipText(tabAt.view, null);
            }
        }
    }

    ResetTabsRunnable(AudioOutputActivity audioOutputActivity) {
        this.activity = audioOutputActivity;
    }
}
