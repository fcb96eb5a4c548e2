/*
 * Runs on its own thread to sync both gift walls with the server. It first asks the app wall for
 * version info and stores it along with its timing values. When that version is new or has no
 * stored gifts, it refreshes the app-wall gifts in GiftDatabase and their paging state in the
 * preference cache. It then refreshes game-wall gifts in GiftRecordDao and preloads missing icons.
 * Only the app-wall gifts, re-read from GiftDatabase, become the delivered result, and
 * deliverResult with which 1 clears netLoading on every branch.
 */
package app.wall.loader;

import android.support.v4.media.session.AppHelpers;
import android.text.TextUtils;
import android.util.Log;

import app.alertfactory.AppWallManager;
import app.gift.WallUrlConfig;
import app.gift3.GiftUtils;
import app.theme.ThemePreferences;
import app.util.FileUtils;
import util.NetworkUtils;
import util.StringUtils;
import app.gift.GiftVersionStore;
import app.giftstore.GiftDatabase;
import model.GiftLoadResult;
import model.GiftPageState;
import model.GiftVersionInfo;
import record.GiftRecordDao;
import request.AppWallRequest;
import request.GiftListRequest;
import request.GiftRequestContext;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class NetGiftLoader extends Thread {
    final GiftLoadHelper helper;

    NetGiftLoader(GiftLoadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        // The result starts empty and is replaced only after a non-empty app-wall list has been
        // saved, so the helper always receives a non-null result.
        GiftLoadResult result = new GiftLoadResult();
        GiftRequestContext requestContext = AppWallManager.getRequestContext();
        if (AppHelpers.isDebug()) {
            Log.i("GiftDownloader",
                    "requestContext tag:" + requestContext.getTag() + " appWallUrl isValied:"
                    + requestContext.getAppWallUrl().isValid() + " gameWallUrl isValied:"
                    + requestContext.getGameWallUrl().isValid());
        }
        if (requestContext.getContext() != null && NetworkUtils.isNetworkAvailable(requestContext.getContext())) {
            WallUrlConfig appWallUrl = requestContext.getAppWallUrl();
            if (!appWallUrl.isValid()) {
                if (AppHelpers.isDebug()) {
                    Log.e("GiftDownloader", "appWallUrl\u914d\u7f6e\u51fa\u9519 \u52a0\u8f7d\u5931\u8d25");
                }
            } else {
                GiftVersionInfo versionInfo = (GiftVersionInfo) com.airbnb.lottie.CommonHelpers.runRequest(
                        new AppWallRequest(appWallUrl, requestContext.getTag()));
                // A null reply or an empty version string ends the sync here, and no timing, gift
                // or game data is written.
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersion())) {
                    if (AppHelpers.isDebug()) {
                        Log.e("GiftDownloader", "giftVersion:" + versionInfo.toString());
                    }
                    GiftVersionStore.setVersionInfo(versionInfo);
                    // Timing values are written on every successful version check, even when no
                    // gift list is fetched; lastTime is the current epoch time in milliseconds.
                    HashMap timing = new HashMap();
                    timing.put("interval", versionInfo.getInterval());
                    timing.put("subInterval", versionInfo.getSubInterval());
                    timing.put("lastTime", System.currentTimeMillis());
                    ThemePreferences prefs = AppWallManager.getCache();
                    prefs.putAll(timing);
                    // Update when the version changed or nothing is stored for it yet
                    boolean needsUpdate = !StringUtils.isEqual(AppWallManager.getVersion(), versionInfo.getVersion());
                    // Worked case: stored "5" and fetched "6" differ, so the database is not
                    // consulted. With stored and fetched both "6" but a count of 0 for "6",
                    // needsUpdate is still set.
                    if (!needsUpdate) {
                        needsUpdate = GiftDatabase.getInstance().countGifts(versionInfo.getVersion()) == 0;
                    }
                    if (AppHelpers.isDebug()) {
                        Log.i("GiftDownloader", "\u7248\u672c\u53f7\u68c0\u67e5\u7ed3\u679c appGiftRequestUpdate:" + needsUpdate);
                    }
                    if (needsUpdate) {
                        GiftLoadResult loaded = (GiftLoadResult) com.airbnb.lottie.CommonHelpers.runRequest(
                                new GiftListRequest(appWallUrl, requestContext.getTag(), versionInfo.getVersion()));
                        if (AppHelpers.isDebug()) {
                            Log.e("GiftDownloader", "loadAppGiftList:" + (loaded == null ? "null" : loaded.toString()));
                        }
                        // If the list is null or empty, nothing is saved and the "version" entry
                        // is not written. needsUpdate stays true, so the game-wall request below
                        // still runs.
                        if (loaded != null && !loaded.isEmpty()) {
                            GiftDatabase.getInstance().insertGifts(loaded.getGifts());
                            String version = versionInfo.getVersion();
                            HashMap pageStates = loaded.getPageStates();
                            // Page states and the new "version" entry go into one map written by a
                            // single putAll call. LocalGiftLoader later reads the same per-group
                            // keys, e.g. "start_index_top".
                            HashMap values = new HashMap();
                            for (Map.Entry entry : (Set<Map.Entry>) pageStates.entrySet()) {
                                GiftPageState state = (GiftPageState) entry.getValue();
                                values.put("start_index_" + (String) entry.getKey(), state.getStartIndex());
                                values.put("show_count_" + (String) entry.getKey(), state.getShowCount());
                                values.put("show_limit_" + (String) entry.getKey(), state.getShowLimit());
                            }
                            values.put("version", version);
                            AppWallManager.getCache().putAll(values);
                            // After the insert, the fetched gifts are swapped for what queryGifts
                            // returns for this version, so the delivered list is the stored rows.
                            loaded.getGifts().clear();
                            loaded.getGifts().addAll(
                                    GiftDatabase.getInstance().queryGifts(requestContext.getContext(), versionInfo.getVersion()));
                            result = loaded;
                        }
                    }
                    WallUrlConfig gameWallUrl = requestContext.getGameWallUrl();
                    if (!gameWallUrl.isValid()) {
                        if (AppHelpers.isDebug()) {
                            Log.i("GiftDownloader", "gameWallUrl\u914d\u7f6e\u51fa\u9519");
                        }
                    } else {
                        // needsUpdate carries over from the app-wall check. When it is already
                        // true, the game list is fetched without asking GiftRecordDao; otherwise
                        // it is fetched only if no game records exist for
                        // AppWallManager.getVersion().
                        if (!needsUpdate) {
                            needsUpdate = GiftRecordDao.getInstance().countGifts(AppWallManager.getVersion()) == 0;
                        }
                        if (AppHelpers.isDebug()) {
                            Log.i("GiftDownloader",
                                    "\u7248\u672c\u53f7\u68c0\u67e5\u7ed3\u679c gameGiftRequestUpdate:" + needsUpdate);
                        }
                        if (needsUpdate) {
                            // The game list is requested with the fetched version rather than
                            // AppWallManager.getVersion(). It is stored and its icons preloaded,
                            // but it is never added to result.
                            GiftLoadResult gameResult = (GiftLoadResult) com.airbnb.lottie.CommonHelpers.runRequest(
                                    new GiftListRequest(gameWallUrl, requestContext.getTag(), versionInfo.getVersion()));
                            if (gameResult != null && !gameResult.isEmpty()) {
                                ArrayList gifts = gameResult.getGifts();
                                GiftRecordDao.getInstance().insertGifts(gifts);
                                // Fetch icons that are not cached yet
                                for (GiftEntity entity : (ArrayList<GiftEntity>) gifts) {
                                    if (!FileUtils.exists2(GiftUtils.getIconPath(entity.getIconUrl()))) {
                                        AppWallManager.preloadImage(entity.getIconUrl());
                                    }
                                }
                            }
                        }
                    }
                } else if (AppHelpers.isDebug()) {
                    Log.e("GiftDownloader", "\u7248\u672c\u53f7\u83b7\u53d6\u5931\u8d25 \u52a0\u8f7d\u5931\u8d25");
                }
            }
        } else if (AppHelpers.isDebug()) {
            Log.e("GiftDownloader", "\u7f51\u7edc\u5f02\u5e38 \u52a0\u8f7d\u5931\u8d25");
        }
        // This is reached on every branch, including no network, an invalid app wall URL or a
        // failed version check, so netLoading is cleared and an empty result is posted in those
        // cases.
        GiftLoadHelper.deliverResult(this.helper, 1, result);
    }
}
