/*
 * Runs on its own thread to rebuild the gift list from GiftDatabase for the current version. It
 * also restores each group's paging state from the preference cache, then hands the result to
 * GiftLoadHelper with which 0. With no context or an empty version, an empty GiftLoadResult is
 * still delivered, so localLoading is cleared.
 */
package app.wall.loader;

import android.support.v4.media.session.AppHelpers;
import android.text.TextUtils;
import android.util.Log;

import app.alertfactory.AppWallManager;
import app.theme.ThemePreferences;
import app.giftstore.GiftDatabase;
import database.GiftLocalCache;
import model.GiftLoadResult;
import model.GiftPageState;
import request.GiftRequestContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

final class LocalGiftLoader extends Thread {
    final GiftLoadHelper helper;

    LocalGiftLoader(GiftLoadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        GiftLoadResult result = new GiftLoadResult();
        GiftRequestContext requestContext = AppWallManager.getRequestContext();
        if (requestContext.getContext() != null) {
            GiftLocalCache.init(requestContext.getContext(), requestContext.getAppWallUrl());
            String version = AppWallManager.getVersion();
            if (AppHelpers.isDebug()) {
                Log.i("GiftLoadHelper", "loadFromLocal version:" + version);
            }
            // With an empty version nothing is queried, and the result keeps zero gifts.
            if (!TextUtils.isEmpty(version)) {
                ArrayList gifts = result.getGifts();
                gifts.addAll(GiftDatabase.getInstance().queryGifts(requestContext.getContext(), version));
                if (AppHelpers.isDebug()) {
                    Log.i("GiftLoadHelper", "loadFromLocal giftEntities:" + gifts.size());
                }
                // Paging state is restored only when at least one gift was found; with zero gifts
                // the page states stay as GiftLoadResult created them.
                if (!gifts.isEmpty()) {
                    // Restore the paging state saved for each group
                    for (Map.Entry entry : (Set<Map.Entry>) result.getPageStates().entrySet()) {
                        GiftPageState state = (GiftPageState) entry.getValue();
                        ThemePreferences startPrefs = AppWallManager.getCache();
                        // Keys follow the prefix plus group-key scheme that NetGiftLoader writes.
                        // For example, group key "top" reads "start_index_top", "show_count_top"
                        // and "show_limit_top", and the state's current value is passed along with
                        // each key.
                        String startKey = "start_index_" + (String) entry.getKey();
                        state.setStartIndex(startPrefs.getInt(state.getStartIndex(), startKey));
                        ThemePreferences countPrefs = AppWallManager.getCache();
                        String countKey = "show_count_" + (String) entry.getKey();
                        state.setShowCount(countPrefs.getInt(state.getShowCount(), countKey));
                        ThemePreferences limitPrefs = AppWallManager.getCache();
                        String limitKey = "show_limit_" + (String) entry.getKey();
                        state.setShowLimit(limitPrefs.getInt(state.getShowLimit(), limitKey));
                    }
                }
            }
        }
        // This is reached on every branch, so localLoading is reset even when nothing was loaded.
        GiftLoadHelper.deliverResult(this.helper, 0, result);
    }
}
