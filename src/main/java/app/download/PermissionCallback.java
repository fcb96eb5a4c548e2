/*
 * Maps the end of a category data download onto OnlineCategoriesFragment.reload and ignores start
 * and progress events. With a null loader every result is dropped, including the failures that
 * would otherwise show the update dialog.
 */
package app.download;

import android.app.Activity;
import android.support.v4.media.session.AppHelpers;

import app.downloader.DownloadListener;
import app.fragment.OnlineCategoriesFragment;
import app.ringtone.util.RingtoneUtils;

/**
 * Turns a download result into a category reload. Result 0 reloads with 0, and 1 reloads with 2 or
 * 1 depending on AppHelpers.dataFileState of the path. Anything else shows the update dialog.
 */
final class PermissionCallback implements DownloadListener {
    final CategoryLoader listener;
    final Activity activity;

    PermissionCallback(Activity a, CategoryLoader d) {
        listener = d;
        activity = a;
    }

    @Override
    public final void onDownloadFinished(int result, String path) {
        CategoryLoader loader = listener;
        if (loader != null) {
            int reloadState;
            if (result == 0) {
                reloadState = 0;
            } else {
                if (result != 1) {
                    RingtoneUtils.showUpdateDialog(activity);
                    return;
                }

                // For example, result 1 whose path has data file state 3 reloads with 2.
                if (AppHelpers.dataFileState(path) == 3) {
                    reloadState = 2;
                } else {
                    reloadState = 1;
                }
            }

            ((OnlineCategoriesFragment) loader).reload(reloadState);

        }
    }

    @Override
    public final void onDownloadProgress(String a, long p, long d) {
    }

    @Override
    public final void onDownloadStart(String str) {
    }
}
