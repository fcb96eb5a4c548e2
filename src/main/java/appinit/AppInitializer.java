/*
 * Runs app-wide startup against the Application: first a native-backed library init, then activity
 * tracking, crash handling, theme wiring for the skin manager and the language check. The library
 * init must come first, because an UnsatisfiedLinkError from it makes the process kill itself, so
 * none of the later setup runs.
 */
package appinit;

import app.editor.UiItemFactory;
import app.language.LanguageHelper;
import app.skin.AdsManager;
import app.theme.ThemeManager;
import app.util.ActivityTracker;
import app.util.AppInitCallback;
import app.util.CrashHandler;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.view.f0_2;

import com.lb.library.AndroidUtil;

public final class AppInitializer implements AppInitCallback
{
    @Override
    public final void onAppInit(@NonNull Application ctx)
    {
        f0_2.q();
        try {
            AndroidUtil.initInternal(ctx, 1744677358);
        } catch (UnsatisfiedLinkError e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        ActivityTracker.getInstance().setDebugLogging(false);
        ActivityTracker.getInstance().addLifecycleListener(new UiItemFactory());

        CrashHandler.getInstance().init(ctx);

        AdsManager.getInstance().setThemeManager(ThemeManager.getInstance());
        LanguageHelper.setLanguageChecker(new EnglishLanguageProvider());
    }
}
