/*
 * Small static Android helpers: display metrics and an orientation-aware scaled size, percent
 * parsing, sRGB-aware color blending and lightness, corner shape choice, path and locale helpers,
 * and a status bar height lookup. The only shared state is the cached status bar height, which
 * getStatusBarHeight fills on first success and reuses afterwards. getScaledSize and
 * isContextLandscape read the context's current Configuration and pass it to computeScaledSize and
 * isLandscape.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.Locale;

import app.checks.ArgumentChecks;
import app.platform.PlatformSupport;
import app.shape.CornerShape;
import app.shape.CutCornerShape;
import app.shape.DefaultCornerShape;
import app.shape.RoundedCornerShape;
import tool.music.ringtonemaker.R;

public class AppUtils {

    /**
     * When an attribute array is passed to obtainStyledAttributes, each value's TypedArray index
     * equals its position here, so reordering entries changes what each index reads.
     */
    public static final int[] editUnderlineAttrs = {R.attr.editUnderlineAutoColor, R.attr.editUnderlineAutoPaddingBottom, R.attr.editUnderlineColor, R.attr.editUnderlineHeight};


    public static final int[] paddingAttrs = {R.attr.allowNavigationBarPadding, R.attr.allowNavigationBarPaddingBottom, R.attr.allowNavigationBarPaddingLeft, R.attr.allowNavigationBarPaddingRight, R.attr.allowStatusBarPadding};
    public static final int[] paddingAttrsCopy = {R.attr.allowNavigationBarPadding, R.attr.allowNavigationBarPaddingBottom, R.attr.allowNavigationBarPaddingLeft, R.attr.allowNavigationBarPaddingRight, R.attr.allowStatusBarPadding};


    public static final int[] paddingAttrsAlt = {R.attr.allowNavigationBarPadding, R.attr.allowNavigationBarPaddingBottom, R.attr.allowNavigationBarPaddingLeft, R.attr.allowNavigationBarPaddingRight, R.attr.allowStatusBarPadding};
    public static final int[] cornerRadiusAttrs = {R.attr.corner_radius, R.attr.corner_radiusBottomLeft, R.attr.corner_radiusBottomRight, R.attr.corner_radiusTopLeft, R.attr.corner_radiusTopRight};
    public static final int[] squareAttrs = {R.attr.squareFactory, R.attr.squareRatio};
    public static final int[] squareAttrsCopy = {R.attr.squareFactory, R.attr.squareRatio};

    public static final int[] squareAttrsAlt = {R.attr.squareFactory, R.attr.squareRatio};
    public static final int[] squareAttrsExtra = {R.attr.squareFactory, R.attr.squareRatio};

    /**
     * Status bar height in pixels; 0 means it has not been computed yet.
     */
    private static int statusBarHeight;

    /**
     * Identical arguments are skipped because a throwable cannot suppress itself;
     * Throwable.addSuppressed rejects that with IllegalArgumentException.
     */
    public static void addSuppressedException(Throwable throwable, Throwable exception) {
        ArgumentChecks.checkParameterNotNull(throwable, "<this>");
        ArgumentChecks.checkParameterNotNull(exception, "exception");
        if (throwable != exception) {
            PlatformSupport.instance.addSuppressed(throwable, exception);
        }
    }

    /**
     * Only when getResources() returns null does it measure the default display, through the
     * Activity's own WindowManager or else the system window service.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            return resources.getDisplayMetrics();
        }
        WindowManager windowManager = context instanceof Activity ? ((Activity) context).getWindowManager() : (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Scales the long side (landscape) or short side (portrait) by scale and a factor picked from
     * pixels divided by densityDpi. That is integer division, so screens move to lower factors in
     * whole inches. Example: portrait 1080x2340 at 440 dpi gives 1080, ratio 2, factor 1.0, and
     * scale 0.5 yields 540.
     */
    public static int computeScaledSize(Context context, Configuration configuration, float scale) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float mm;
        int min;
        if (configuration.orientation == 2) {
            min = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int ratio = min / displayMetrics.densityDpi;
            if (ratio <= 2) {
                mm = 0.78f;
            } else if (ratio <= 2.25f) {
                mm = 0.75f;
            } else if (ratio <= 3.75f) {
                mm = 0.69f;
            } else if (ratio <= 4.8f) {
                mm = 0.67f;
            } else {
                mm = 0.56f;
            }
        } else {
            min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int ratio = min / displayMetrics.densityDpi;
            if (ratio <= 2) {
                mm = 1.0f;
            } else if (ratio <= 2.25f) {
                mm = 0.97f;
            } else if (ratio <= 3.75f) {
                mm = 0.89f;
            } else if (ratio <= 4.8f) {
                mm = 0.78f;
            } else {
                mm = 0.67f;
            }
        }
        // The cast truncates: 1080 * 0.5 * 0.89 = 480.6 becomes 480.
        return (int) (min * scale * mm);
    }

    /**
     * "50%" gives 0.5. Null, empty or unparsable plain text gives 1.0, while an empty or
     * unparsable percent such as "%" gives 0.
     */
    public static float parsePercentOrFloat(String str) {
        float percent;
        float value = 1.0f;
        if (str == null) {
            return 1.0f;
        }
        if (str.endsWith("%")) {
            String strSubstring = str.substring(0, str.length() - 1);
            try {
                percent = !TextUtils.isEmpty(strSubstring) ? Float.parseFloat(strSubstring) : 0.0f;
            } catch (NumberFormatException unused) {
                percent = 0.0f;
            }
            return percent / 100.0f;
        }
        try {
            value = !TextUtils.isEmpty(str) ? Float.parseFloat(str) : 1.0f;
        } catch (NumberFormatException unused2) {
        }
        return value;
    }

    /**
     * sRGB decode of a 0..1 channel to linear light: linear below 0.04045 and a 2.4 power curve
     * above. linearToSrgb inverts it.
     */
    private static float srgbToLinear(float value) {
        if (value <= 0.04045f) {
            return value / 12.92f;
        }
        return (float) Math.pow((value + 0.055f) / 1.055f, 2.4000000953674316d);
    }

    private static float linearToSrgb(float value) {
        if (value <= 0.0031308f) {
            return value * 12.92f;
        }
        return (float) (Math.pow(value, 0.4166666567325592d) * 1.0549999475479126d - 0.054999999701976776d);
    }

    /**
     * Type 1 is rounded, 2 is cut, and any other value gives the default shape.
     */
    public static CornerShape createCornerTreatment(float cornerSize, int type) {
        return type == 1 ? new RoundedCornerShape(cornerSize) : type == 2 ? new CutCornerShape(cornerSize) : new DefaultCornerShape(cornerSize);
    }

    // Interpolates between two ARGB colors in linear RGB space.
    public static int blendColors(int startColor, float fraction, int endColor) {
        // Equal colors skip the conversion round trip and its rounding.
        if (startColor == endColor) {
            return startColor;
        }
        // Alpha is only scaled to 0..1 and is never linearized.
        float startAlpha = ((startColor >> 24) & 255) / 255.0f;
        float startRed = srgbToLinear(((startColor >> 16) & 255) / 255.0f);
        float startGreen = srgbToLinear(((startColor >> 8) & 255) / 255.0f);
        float startBlue = srgbToLinear(((startColor >> 0) & 255) / 255.0f);
        float endAlpha = ((endColor >> 24) & 255) / 255.0f;
        float endRed = srgbToLinear(((endColor >> 16) & 255) / 255.0f);
        float endGreen = srgbToLinear(((endColor >> 8) & 255) / 255.0f);
        float endBlue = srgbToLinear((endColor & 255) / 255.0f);
        // Each channel is mixed by g_2.a from its end value, start value and fraction. Color
        // channels are then converted back to sRGB, scaled to 0..255, rounded and shifted into
        // place.
        return (Math.round(android.support.v4.media.g_2.a(endAlpha, startAlpha, fraction, startAlpha) * 255.0f) << 24) | (Math.round(linearToSrgb(android.support.v4.media.g_2.a(endRed, startRed, fraction, startRed)) * 255.0f) << 16) | (Math.round(linearToSrgb(android.support.v4.media.g_2.a(endGreen, startGreen, fraction, startGreen)) * 255.0f) << 8) | Math.round(linearToSrgb(android.support.v4.media.g_2.a(endBlue, startBlue, fraction, startBlue)) * 255.0f);
    }

    /**
     * File collapses doubled and trailing separators, and lowercasing (default locale) ignores
     * case, so "/A//b/" and "/a/b" hash the same.
     */
    public static int hashPath(String path) {
        return new File(path).getPath().toLowerCase().hashCode();
    }

    /**
     * Returns null for null or empty input, else the last path segment: "/music/a.mp3" gives
     * "a.mp3".
     */
    public static String getFileName(String path) {
        return !TextUtils.isEmpty(path) ? new File(path).getName() : null;
    }

    /**
     * getISO3Country can throw, so each source is guarded. The app's configured locale is tried
     * first and the JVM default second; null is returned if both fail.
     */
    public static String getCountryCode(Application application) {
        String country = null;
        try {
            country = application.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }
        if (country == null) {
            try {
                return Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                return country;
            }
        }
        return country;
    }


    public static int getScaledSize(Context context, float scale) {
        return computeScaledSize(context, context.getResources().getConfiguration(), scale);
    }


    /**
     * ARC devices get 0, and it is not cached. Otherwise the internal status_bar_height dimension
     * is read by reflection. On failure or a non-positive size, f0_2.d(context, 25.0f) is cached
     * and returned.
     */
    public static int getStatusBarHeight(Context context) {
        int cached = statusBarHeight;
        if (cached != 0) {
            return cached;
        }
        if (DeviceUtils.isArcDevice()) {
            return 0;
        }
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            statusBarHeight = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(cls.newInstance()).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusBarHeight <= 0) {
            int defaultHeight = androidx.core.view.f0_2.d(context, 25.0f);
            statusBarHeight = defaultHeight;
            return defaultHeight;
        }
        return statusBarHeight;
    }

    /**
     * Truncated luma with weights 0.299, 0.587 and 0.114; alpha is ignored. White gives 255 and is
     * light, grey 128 is not, and yellow (255,255,0) gives 225 and is light.
     */
    public static boolean isLightColor(int color) {
        return ((int) ((Color.blue(color) * 0.114f) + ((Color.green(color) * 0.587f) + (Color.red(color) * 0.299f)))) >= 192;
    }

    public static boolean isContextLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == 2;
    }

    /**
     * Thread.interrupted() clears the flag, so it is set again before throwing and callers further
     * up still see the interrupt.
     */
    public void throwIfInterrupted() throws InterruptedIOException {
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
    }
}
