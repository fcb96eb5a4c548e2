/*
 * Helpers for the ringtone screens. They build the gift request context from bundled properties
 * and the country code, style text dialogs from the current skin, and limit or read EditText
 * input. They also cache the device's storage paths to pick an external one, and load images
 * through Glide with rounded corners. getStoragePaths keeps a static list that getExternalPath
 * reads.
 */
package app.alertfactory;

import app.dialog.TextDialogParams;
import app.theme.DefaultTheme;
import app.util.ActivityTracker;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.MaxLengthInputFilter;
import app.util.ToastUtil;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.f0_2;
import androidx.privacysandbox.ads.adservices.topics.e_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.storage.StorageVolumes;

import com.bumptech.glide.load.resource.bitmap.Downsampler;

import com.bumptech.glide.load.engine.DiskCacheStrategy;


import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import request.GiftRequestContext;

import app.skin.AdsManager;

public final class RingtoneHelper {
    /**
     * Shared cache of storage paths, filled by getStoragePaths and returned to callers as the same
     * list instance.
     */
    private static ArrayList storagePaths;

    public static GiftRequestContext createPopConfig() {
        GiftRequestContext popUtils = new GiftRequestContext();
        Application app = ActivityTracker.getInstance().getApplication2();
        popUtils.setApplication(app);
        popUtils.setPopProperties(f0_2.m(app, "pop.properties"));
        popUtils.setGameProperties(f0_2.m(app, "pop_game.properties"));
        // The region is "india" only when the country code is exactly "ind". Any other code gives
        // "default".
        popUtils.setRegion("ind".equals(AppUtils.getCountryCode(app)) ? "india" : "default");
        return popUtils;
    }

    /**
     * Colors and background come from the current skin. The dialog is always cancelable.
     */
    public static TextDialogParams createGiftConfig(Context context) {
        TextDialogParams rpDialog = TextDialogParams.createDefault(context);
        e_2 skin = AdsManager.getInstance().getSkin();
        rpDialog.background = skin.b();
        rpDialog.cancelable = true;
        int accentColor = skin.j();
        rpDialog.negativeTextColor = accentColor;
        rpDialog.positiveTextColor = accentColor;
        rpDialog.extraTextColor = accentColor;
        rpDialog.titleColor = skin.c();
        rpDialog.messageColor = skin.d();
        boolean notDefaultTheme = !(skin instanceof DefaultTheme);
        rpDialog.positiveBackground = ToastUtil.createBackground(notDefaultTheme ?
                0x1A000000 : 0x26FFFFFF);
        // The two conditions are inverted and their values swapped, so the positive and negative
        // backgrounds always get the same value for a given theme.
        rpDialog.negativeBackground = ToastUtil.createBackground(!notDefaultTheme ?
                0x26FFFFFF : 0x1A000000);
        return rpDialog;
    }

    public static void setInputFilter(EditText editView, int maxLength) {
        InputFilter filter = new MaxLengthInputFilter(editView.getContext(), maxLength);
        editView.setFilters(new InputFilter[]{filter});
    }

    /* Returns the first storage path outside the primary external storage, or "" if there is none */
    public static String getExternalPath(Context context) {
        List paths = getStoragePaths(context);
        // At least two paths are needed, because a single path is taken to be the primary storage.
        if (paths.isEmpty() || paths.size() <= 1) return "";

        String internalPath = "";
        File innerStorage = Environment.getExternalStorageDirectory();
        // If the primary directory is null, internalPath stays "", every path starts with it, and
        // the method returns "".
        if (innerStorage != null) internalPath = innerStorage.getAbsolutePath();
        for (Object pathObj : paths) {
            String path = (String) pathObj;
            if (!path.startsWith(internalPath)) return path;
        }
        return "";
    }

    public static void loadImage(ImageView view, String path, int round) {
        // Loading is skipped for a destroyed BaseActivity. Other context types are always loaded.
        boolean destroyed = isActivityDestroyed(view.getContext());
        if (destroyed) return;
        RequestBuilder req = Glide.with(view.getContext()).asDrawable();
        req.load(path);
        // The view's current drawable serves as both the placeholder and the error image. round is
        // the corner radius, hardware bitmaps are allowed, and the disk cache keeps the
        // transformed resource.
        BaseRequestOptions options = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) req.transform(new RoundedCorners(round)))
                .error(view.getDrawable())).placeholder(view.getDrawable());
        ((RequestBuilder) ((RequestBuilder) options.set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.TRUE))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new DrawableImageViewTarget(view));
    }

    /* Combines the given flags with the initial value */
    public static int bitwiseOr(int def, int... checks) {
        // This equals def OR-ed with every check. For example, (2, 1, 8) gives 11 and (0, 4, 1)
        // gives 5. With no checks, def is returned unchanged.
        int result = def;
        for (int check : checks) {
            if (result == 0) result = check;
            else result |= check; // Bitwise or with previous result
        }
        return result;
    }

    /* Returns the cached storage path list, loading it when empty */
    public static List getStoragePaths(Context context) {
        // The list is reloaded whenever it is null or empty, so a device that reported no paths is
        // queried again on the next call.
        if (storagePaths == null || storagePaths.isEmpty()) {
            storagePaths = new ArrayList();
            int state = FileUtils.NO_FLAG;
            List pathList = StorageVolumes.getPaths(context);
            storagePaths.addAll(pathList);
        }
        return storagePaths;
    }

    /* Returns the trimmed edit content, or null if it is empty */
    public static String getTextOrNull(EditText editView, boolean symbol) {
        // For example, "  a/b " with symbol false becomes "ab". Null is returned when the EditText
        // has no text or the result is empty.
        String text = null;
        if (editView.getText() != null) {
            String inputText = editView.getText().toString().trim();
            text = inputText;
            if (!symbol) { // Strip path separators unless they are allowed
                text = inputText.replaceAll(File.separator, "");
            }
            if (text.equals("")) return null;
        }
        return text;
    }

    public static boolean isActivityDestroyed(Context ctx) {
        // Only BaseActivity contexts are checked. Any other context counts as not destroyed.
        return ctx instanceof BaseActivity ? ((BaseActivity) ctx).isDestroyed() : false;
    }
}
