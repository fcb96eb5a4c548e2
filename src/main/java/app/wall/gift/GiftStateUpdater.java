/*
 * Background job that compares each given gift's install flag with whether its package is
 * installed now. It updates the flag on any mismatch and notifies the data source's listener once
 * if any gift changed.
 */
package app.wall.gift;

import android.app.Application;

import androidx.constraintlayout.widget.ActivityHelpers;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityTracker;

final class GiftStateUpdater implements Runnable {
    final GiftDataSource source;
    final List gifts;
    @Override
    public final void run() {
        ArrayList arrayList = new ArrayList();
        Application application = ActivityTracker.getInstance().getApplication2();
        // Without an Application, no gift is checked and no notification is sent.
        if (application != null) {
            for (GiftEntity giftEntity : (List<GiftEntity>) this.gifts) {
                boolean installed = ActivityHelpers.isInstalled(application, giftEntity.getPackageName());
                if (giftEntity.isInstalled() != installed) {
                    giftEntity.setInstalled(installed);
                    // Changed gifts are collected only to decide whether to notify; the list is
                    // not passed on.
                    arrayList.add(giftEntity);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            source.listener.notifyDataChanged();
        }
    }

    GiftStateUpdater(GiftDataSource gds, ArrayList arrayList) {
        this.source = gds;
        this.gifts = arrayList;
    }
}
