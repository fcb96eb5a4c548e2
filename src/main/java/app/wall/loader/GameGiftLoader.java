/*
 * Runs on its own thread to refresh the stored game-wall gift list. It fetches the list only when
 * a network is available, the game wall URL is valid and no gift records exist for the current
 * version. The fetched gifts are saved through GiftRecordDao, and icons not yet on disk are
 * preloaded. GiftLoadHelper.loadGameGifts starts it after setting the network-loading flag, and on
 * every branch run ends with deliverResult(helper, 1, ...), which clears that flag so another
 * network load can start.
 */
package app.wall.loader;

import android.support.v4.media.session.AppHelpers;
import android.util.Log;

import app.alertfactory.AppWallManager;
import app.gift.WallUrlConfig;
import app.gift3.GiftUtils;
import app.util.FileUtils;
import util.NetworkUtils;
import model.GiftLoadResult;
import record.GiftRecordDao;
import request.GiftListRequest;
import request.GiftRequestContext;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;

final class GameGiftLoader extends Thread {
    final GiftLoadHelper helper;

    GameGiftLoader(GiftLoadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        GiftRequestContext requestContext = AppWallManager.getRequestContext();
        if (AppHelpers.isDebug()) {
            Log.i("GiftDownloader",
                    "requestContext tag:" + requestContext.getTag() + " appWallUrl isValied:"
                    + requestContext.getAppWallUrl().isValid() + " gameWallUrl isValied:"
                    + requestContext.getGameWallUrl().isValid());
        }
        if (requestContext.getContext() != null && NetworkUtils.isNetworkAvailable(requestContext.getContext())) {
            WallUrlConfig gameWallUrl = requestContext.getGameWallUrl();
            if (!gameWallUrl.isValid()) {
                if (AppHelpers.isDebug()) {
                    Log.i("GiftDownloader", "gameWallUrl\u914d\u7f6e\u51fa\u9519");
                }
            } else {
                // The list is requested only when GiftRecordDao holds zero gifts for the current
                // version; any stored row for it, e.g. a count of 3, skips the request entirely.
                boolean needsUpdate = GiftRecordDao.getInstance().countGifts(AppWallManager.getVersion()) == 0;
                if (AppHelpers.isDebug()) {
                    Log.i("GiftDownloader", "\u7248\u672c\u53f7\u68c0\u67e5\u7ed3\u679c gameGiftRequestUpdate:" + needsUpdate);
                }
                if (needsUpdate) {
                    GiftLoadResult loaded = (GiftLoadResult) com.airbnb.lottie.CommonHelpers.runRequest(
                            new GiftListRequest(gameWallUrl, requestContext.getTag(), AppWallManager.getVersion()));
                    // A null or empty result leaves the stored records unchanged and starts no
                    // icon downloads.
                    if (loaded != null && !loaded.isEmpty()) {
                        ArrayList gifts = loaded.getGifts();
                        GiftRecordDao.getInstance().insertGifts(gifts);
                        // Fetch icons that are not cached yet
                        for (GiftEntity entity : (ArrayList<GiftEntity>) gifts) {
                            // Icons already present at their local path are skipped, so only
                            // missing files trigger a preload.
                            if (!FileUtils.exists2(GiftUtils.getIconPath(entity.getIconUrl()))) {
                                AppWallManager.preloadImage(entity.getIconUrl());
                            }
                        }
                    }
                }
            }
        } else if (AppHelpers.isDebug()) {
            Log.e("GiftDownloader", "\u7f51\u7edc\u5f02\u5e38 \u52a0\u8f7d\u5931\u8d25");
        }
        // The delivered result is a fresh, empty GiftLoadResult, so the fetched gifts reach
        // callers only through GiftRecordDao. The call itself clears netLoading (which is 1) and
        // posts the delivery through MainThreadExecutor.
        GiftLoadResult result = new GiftLoadResult();
        GiftLoadHelper.deliverResult(this.helper, 1, result);
    }
}
