package app.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Keeps the app's language: the system language, or English when the checker says so.
 * Contexts are wrapped with it, and an activity whose language no longer matches is recreated
 * when it resumes.
 */
public final class LanguageHelper {
    /** 0: system language, 1: English. */
    public static int languageIndex;
    private static LanguageChecker checker;

    private LanguageHelper() {
    }

    public static void setLanguageChecker(LanguageChecker languageChecker) {
        checker = languageChecker;
    }

    /** The locale the app should use now. */
    public static Locale getLocale() {
        boolean english = checker != null && checker.isEnglish();
        languageIndex = english ? 1 : 0;
        return english ? Locale.ENGLISH : systemLocale();
    }

    public static Context wrapContext(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = getLocale();
        if (locale.equals(currentLocale(context.getResources().getConfiguration()))) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration, locale);
        return context.createConfigurationContext(configuration);
    }

    /** Applies the app's language to the context; an activity showing another one is recreated. */
    public static void applyLanguage(Context context) {
        if (applyLocale(context) && context instanceof Activity && ((Activity) context).getWindow() != null
                && ((Activity) context).getWindow().peekDecorView() != null) {
            ((Activity) context).recreate();
        }
    }

    /** Applies the app's language to the context's resources; true when it changed. */
    @SuppressWarnings("deprecation")
    public static boolean applyLocale(Context context) {
        if (context == null) {
            return false;
        }
        Locale locale = getLocale();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(currentLocale(configuration))) {
            return false;
        }
        Configuration updated = new Configuration(configuration);
        setLocale(updated, locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
        return true;
    }

    public static void onApplicationConfigurationChanged(Context context, Configuration newConfig) {
        applyLocale(context);
    }

    public static void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        applyLocale(activity);
    }

    public static void onConfigChanged(Activity activity, Configuration newConfig) {
        onActivityConfigurationChanged(activity, newConfig);
    }

    public static void onActivityResumed(Activity activity) {
        if (!getLocale().equals(currentLocale(activity.getResources().getConfiguration()))) {
            activity.recreate();
        }
    }

    public static void onResume(Activity activity) {
        onActivityResumed(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        // Nothing is held per activity.
    }

    public static void onDestroy(Activity activity) {
        onActivityDestroyed(activity);
    }

    /** The language of the device, whatever the app applied to its own resources. */
    private static Locale systemLocale() {
        Locale locale = currentLocale(Resources.getSystem().getConfiguration());
        return locale != null ? locale : Locale.getDefault();
    }

    private static Locale currentLocale(Configuration configuration) {
        if (configuration == null) {
            return null;
        }
        LocaleList locales = configuration.getLocales();
        return locales.isEmpty() ? null : locales.get(0);
    }

    private static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
    }
}
