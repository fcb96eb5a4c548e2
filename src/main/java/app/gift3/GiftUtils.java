/*
 * Helpers for gift wall content: cached file paths for gift images, an expiry check against the
 * current gift version, a dialog message with an inline icon, and the wall slots an entry falls
 * into. The cache directory is resolved once under a lock and reused by every later path call.
 */
package app.gift3;

import app.alertfactory.AppWallManager;
import app.gift.GiftVersionStore;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.ToastUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.media.session.AppHelpers;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.view.f0_2;

import com.prisario.appwall.GiftEntity;

import java.io.File;

import tool.music.ringtonemaker.R;

public final class GiftUtils {
    private static String cachedDir;
    private static final byte[] lock = new byte[0];

    /**
     * For example, with cache directory D a url maps to D followed by /gift/ and the encoded file
     * name of the url. The gift subdirectory is not created here.
     */
    public static String getGiftPath(String url) {
        if (GiftUtils.cachedDir == null) {
            Object obj = GiftUtils.lock;
            synchronized (obj) {
                if (GiftUtils.cachedDir == null) {
                    Context appContext = ActivityTracker.getInstance().getApplication2();
                    // The preferred directory is Android/data/<package>/cache on external storage.
                    // If it is missing and cannot be made, the external cache directory is used;
                    // if that is null too, the unmade path is kept.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String cachePath = path + "/Android/data/" + appContext.getPackageName() + "/cache/";
                    File cacheDir = new File(cachePath);

                    try {
                        if (!cacheDir.exists()) {
                            if (!cacheDir.mkdirs()) {
                                File externalCacheDir = appContext.getExternalCacheDir();
                                if (externalCacheDir != null) {
                                    cacheDir = externalCacheDir;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // After a logged failure, the path chosen so far is still cached.
                        AppHelpers.logError("GiftUtils", e);
                    }

                    cachedDir = cacheDir.getAbsolutePath();
                }
            }
        }

        String fileName = ToastUtil.encodeName(FileUtils.getFileName(url, false));
        String gift = "/gift/" + fileName;

        return cachedDir + gift;
    }

    /**
     * Icons are cached with the other gift images.
     */
    public static String getIconPath(String url) {
        return getGiftPath(url);
    }

    /**
     * Only a version strictly below the current one counts as expired; equal versions stay valid.
     */
    public static boolean isExpired(GiftEntity entry) {
        return entry.getVersion() < GiftVersionStore.getCurrentVersion();
    }

    public static CharSequence buildMessage(Context context, int drawResId, String productName) {
        try {
            String content = context.getString(R.string.gift_dialog_display_message, productName);
            SpannableString spannable = new SpannableString(content);
            // When the [image] placeholder is present, it is replaced by the drawable at the width
            // given by f0_2.d for 16, keeping the aspect ratio. For example, an intrinsic 32x48
            // icon gets a height of 1.5 times that width. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            int replaceStart = content.indexOf("[image]");
            if (replaceStart != -1) {
                Drawable drawable = context.getResources().getDrawable(drawResId);
                int iconSize = f0_2.d(context, 16.0f);
                float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, iconSize, (int) (iconSize * ratio));
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), replaceStart, replaceStart + "[image]".length(), 33);
            }

            return spannable;
        } catch (Exception e) {
            AppHelpers.logError("GiftUtils", e);
            return "";
        }
    }

    /**
     * Only version-0 entries that are not excluded get flags: the first for the six indices from
     * the wall start index, the second for the next three. For example, start 10 gives 10 to 15
     * and 16 to 18.
     */
    public static boolean[] getWallStates(GiftEntity entry) {
        boolean[] result = new boolean[2];
        if (entry.getVersion() == 0 && !entry.isExcluded()) {
            int imageResId = AppWallManager.getStartIndex("wall");
            result[0] = entry.getIndex() >= imageResId && entry.getIndex() < imageResId + 6;
            result[1] = entry.getIndex() >= imageResId + 6 && entry.getIndex() <= imageResId + 8;
        }
        return result;
    }
}
