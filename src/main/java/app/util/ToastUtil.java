/*
 * Static helpers for toasts, drawables, locale checks and intents. Toasts cancel the previous one
 * before a new one is made. The drawable builders use GradientDrawable, StateListDrawable and
 * RippleDrawable. The intents open URLs, store pages and apps. Many public methods are aliases
 * that forward to a core method, so the behaviour lives in show, createRoundedDrawable,
 * createRipple, createProgressDrawable, createRoundDrawable and openStorePage. Toasts are handled
 * on the main thread through MAIN and current. Pixel sizes come from the system display density,
 * not from a context.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Static helpers of the app: toasts, themed drawables, locale checks and a few intents.
 */
public final class ToastUtil {
    /**
     * Handler on the main looper, used to move toast calls made on other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The last toast made; show reads and writes it only after its main-thread check.
     */
    private static Toast current;

    private ToastUtil() {
    }

    // Toasts. A new toast replaces the one still showing.

    public static void show(Context context, int duration, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        // Calls made off the main thread are posted as a ShowToastTask with the text turned into a
        // String, and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new ShowToastTask(context, duration, text.toString()));
            return;
        }
        if (current != null) {
            current.cancel();
        }
        // Made with the application context; any duration other than LENGTH_LONG becomes
        // LENGTH_SHORT.
        current = Toast.makeText(context.getApplicationContext(), text,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        new ShowToastRunnable(current).run();
    }

    public static void show(Context context, int stringRes) {
        if (context != null) {
            // getString runs on the caller's thread before show checks the thread, so a missing
            // string resource throws here.
            show(context, Toast.LENGTH_SHORT, context.getString(stringRes));
        }
    }

    public static void showToast(Context context, int stringRes) {
        show(context, stringRes);
    }

    public static void showToast(Context context, int duration, String text) {
        show(context, duration, text);
    }

    public static void showText(Context context, int duration, String text) {
        show(context, duration, text);
    }

    public static void showMessage(Context context, int stringRes) {
        show(context, stringRes);
    }

    public static void showMessage(Context context, int duration, String text) {
        show(context, duration, text);
    }

    public static void showStyledToast(Context context, int duration, String text) {
        show(context, duration, text);
    }

    public static void showResource(Context context, int stringRes) {
        show(context, stringRes);
    }

    public static void showShortToast(Context context, int stringRes) {
        show(context, stringRes);
    }

    public static void showTip(Context context, int stringRes) {
        show(context, stringRes);
    }

    public static void showLongToast(Context context, int stringRes) {
        if (context != null) {
            show(context, Toast.LENGTH_LONG, context.getString(stringRes));
        }
    }

    // Drawables. Colours are ARGB ints, radii in pixels.

    public static Drawable createRoundedDrawable(float radius, int color) {
        // The radius applies to all four corners of the default rectangle shape.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        return createRoundedDrawable(radius, color);
    }

    public static Drawable createRoundBackground(float radius, int color) {
        return createRoundedDrawable(radius, color);
    }

    /** A rounded rectangle of color with an optional border (strokeColor 0 = none). */
    public static Drawable createRoundDrawable(int color, int radius, int strokeColor) {
        GradientDrawable drawable = (GradientDrawable) createRoundedDrawable(radius, color);
        // The border is 1dp rounded to whole pixels and never under 1 px: at density 2.75 it is 3
        // px, and at 0.4 it would round to 0 and is raised to 1.
        if (strokeColor != 0) {
            drawable.setStroke(Math.max(1, Math.round(dp(1))), strokeColor);
        }
        return drawable;
    }

    public static Drawable createColorDrawable(int color, float radius, int strokeColor) {
        // The radius is rounded to whole pixels, so 7.5 becomes 8.
        return createRoundDrawable(color, Math.round(radius), strokeColor);
    }

    /** Transparent, showing pressedColor while pressed. */
    public static Drawable createItemBackground(int pressedColor) {
        return createRipple(pressedColor);
    }

    public static Drawable createBackground(int pressedColor) {
        return createItemBackground(pressedColor);
    }

    /** A rounded rectangle of color with a ripple of rippleColor. */
    public static Drawable createBackground(int color, float radius, int rippleColor) {
        return createRipple(color, radius, rippleColor);
    }

    public static Drawable createRoundedSelector(int color, float radius, int rippleColor) {
        return createRipple(color, radius, rippleColor);
    }

    /** Enabled: color; disabled: disabledColor; both rounded, with a light ripple. */
    public static Drawable createSelectorDrawable(int color, float radius, int disabledColor) {
        StateListDrawable states = new StateListDrawable();
        // The disabled state is added first because a StateListDrawable uses the first matching
        // state set, and the empty set that follows matches everything.
        states.addState(new int[]{-android.R.attr.state_enabled}, createRoundedDrawable(radius, disabledColor));
        states.addState(new int[0], createRoundedDrawable(radius, color));
        // The opaque white mask (-1) keeps the ripple inside the rounded shape; the ripple itself
        // is white at about 20% alpha.
        return new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), states, createRoundedDrawable(radius, -1));
    }

    public static Drawable createRoundedBackground(int pressedColor) {
        GradientDrawable mask = new GradientDrawable();
        // An oval mask keeps the ripple in a circle; with null content the drawable is transparent
        // until touched.
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(-1);
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), null, mask);
    }

    /** A border of strokeColor; pressed it is filled with pressedFill. */
    public static Drawable createBorderDrawable(int radius, int strokeWidth, int strokeColor, int pressedFill) {
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setStroke(strokeWidth, strokeColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        pressed.setStroke(strokeWidth, strokeColor);
        pressed.setColor(pressedFill);
        StateListDrawable states = new StateListDrawable();
        // Pressed is added first so that it wins over the empty catch-all state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    public static RippleDrawable createRipple(int rippleColor) {
        // The opaque colour mask bounds the ripple to the view, and null content leaves the
        // drawable transparent at rest.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), null, new ColorDrawable(-1));
    }

    public static RippleDrawable createRipple(int color, float radius, int rippleColor) {
        // Colour 0 means no fill, leaving only the rounded ripple.
        Drawable content = color == 0 ? null : createRoundedDrawable(radius, color);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, createRoundedDrawable(radius, -1));
    }

    public static RippleDrawable createRippleDrawable(int color, float radius, int rippleColor) {
        return createRipple(color, radius, rippleColor);
    }

    /** SeekBar progress: a rounded track of trackColor, filled with progressColor. */
    public static Drawable createProgressDrawable(int trackColor, int progressColor, int heightDp) {
        // Example: heightDp 4 at density 2 gives an 8 px high bar with a 4 px radius, so both ends
        // are fully rounded.
        float radius = dp(heightDp) / 2f;
        int height = Math.round(dp(heightDp));
        GradientDrawable track = (GradientDrawable) createRoundedDrawable(radius, trackColor);
        // Width -1 sets no intrinsic width, so the bounds decide it; only the height is fixed.
        track.setSize(-1, height);
        GradientDrawable fill = (GradientDrawable) createRoundedDrawable(radius, progressColor);
        fill.setSize(-1, height);
        // The ClipDrawable shows the fill from the start edge according to its level; the layer
        // ids let a ProgressBar find the track and the part to clip.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static Drawable createSeekBarDrawable(int trackColor, int progressColor, int heightDp) {
        return createProgressDrawable(trackColor, progressColor, heightDp);
    }

    public static Drawable createStrokeDrawable(int trackColor, int progressColor, int heightDp) {
        return createProgressDrawable(trackColor, progressColor, heightDp);
    }

    private static float dp(float value) {
        // The system resources give the display density without needing a context.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    // Misc.

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isChineseLocale(Context context) {
        // Only the first locale in the configuration is checked, and only its language code, so
        // any zh region or script counts.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /** A copy of the intent (action, data, extras, flags), or an empty intent for null. */
    public static Intent copyIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }

    /** A file-name safe form of name. */
    public static String encodeName(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Reserved characters are escaped as %XX and spaces become '+', for example "a b/c"
            // becomes "a+b%2Fc".
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback: each character other than a letter, digit, dot, underscore or hyphen
            // becomes an underscore.
            return name.replaceAll("[^A-Za-z0-9._-]", "_");
        }
    }

    public static void openUrl(Activity activity, String url) {
        try {
            // Only a missing handling activity is caught; it is logged and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logInfo("ToastUtil", "no activity for " + url);
        }
    }

    /** Opens this app's page in the store, or in the browser without a store app. */
    public static void openStorePage(Context context) {
        String pkg = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets a context that is not an Activity start the store page.
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            // The web page is the fallback when no app handles the market link.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                // nothing can show the page
            }
        }
    }

    public static void rateApp(Context context) {
        openStorePage(context);
    }

    /** After a good rating: takes the user to the store page to leave it there. */
    public static void resetAppState(Context context) {
        openStorePage(context);
    }

    /**
     * Starts the installed app of packageName, or else opens its store page (market, then web);
     * false when nothing can open it.
     */
    public static boolean openApp(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        // Null when the package has no launchable activity or is not installed; the loop then
        // skips to the store links.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Intent[] intents = {launch,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))};
        // Tries the installed app, the store app and then the web page in that order, and returns
        // true at the first that starts.
        for (Intent intent : intents) {
            if (intent == null) {
                continue;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // try the next way
            }
        }
        // Reached only when no intent that was tried found an activity.
        return false;
    }
}
