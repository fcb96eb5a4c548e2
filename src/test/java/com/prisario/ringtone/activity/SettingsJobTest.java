/*
 * Checks the settings screen on a device set to Chinese. The test opens it from the toolbar menu
 * and from the drawer, toggles the English-only preference, and sees the rebuilt screen's title
 * change language. It also checks the intents of the hot-apps and share buttons. Each screen is
 * built with Robolectric from the intent the previous one started. Crash reporting uses
 * AppStartTest's static list, hooked up as the default handler before each test and checked
 * afterwards.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import app.ringtone.util.AppPreferences;
import tool.music.ringtonemaker.R;

/** Settings from the start on a device set to Chinese: English-only on and off, the save path, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w411dp-h891dp-port-xhdpi")
public class SettingsJobTest {
    @Before
    public void catchCrashes() {
        // The list is AppStartTest's static, so it is cleared first to keep another test's crashes
        // out of this one.
        AppStartTest.crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppStartTest.crashes.add(e));
    }

    @After
    public void noCrash() {
        // Throws on the first recorded crash, so only that one is reported.
        for (Throwable e : AppStartTest.crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    static MainActivity startMain() throws Exception {
        // The permissions are granted before the welcome screen is built, so the app sees them
        // from its first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class, AppStartTest.launcherIntent()).setup();
        // Fails here when the welcome screen started nothing within the wait AppStartTest allows.
        Intent main = AppStartTest.awaitNextStarted(welcome.get(), 20);
        assertNotNull(main);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the click (the app's 500 ms click gate is process-wide) until the activity starts another. */
    static Intent clickUntilStarted(Activity activity, Runnable click) {
        Intent next = null;
        // At most three rounds: each advances the looper 600 ms past the gate, clicks, idles, then
        // checks for a started activity; the method returns null when all three start nothing, and
        // callers assert against that.
        for (int i = 0; i < 3 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            click.run();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static SettingActivity openSettingsFromMenu(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as a tap on it would.
        Intent settings = clickUntilStarted(main, () -> toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0));
        assertNotNull("the settings menu opens a screen", settings);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void englishOnlySwitchesTheScreensAndShareOffersTheStoreLink() throws Exception {
        MainActivity main = startMain();
        SettingActivity settings = openSettingsFromMenu(main);
        assertEquals("设置", title(settings));
        // The save path is shown as a display label, not as a raw file path.
        assertEquals("Internal storage/Music/RingtoneMaker",
                ((TextView) settings.findViewById(R.id.setting_save_path)).getText().toString());
        assertFalse(settings.findViewById(R.id.use_english).isSelected());
        AppStartTest.saveScreen(settings, "settings_zh");

        // English only: the screen is recreated in English, and the main screen follows when it comes back
        settings.findViewById(R.id.setting_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click stores the choice under "use_english"; with false as the default, the check
        // fails when the key was never written.
        assertTrue(AppPreferences.getInstance2().getBoolean("use_english", false));
        // The activity is built anew from the same intent to stand in for its recreation, and the
        // English title and strings show that the new setting took effect.
        SettingActivity english = Robolectric.buildActivity(SettingActivity.class, settings.getIntent()).setup().get();
        assertEquals("Settings", title(english));
        assertTrue(english.findViewById(R.id.use_english).isSelected());
        assertEquals("Check for update", english.getString(R.string.check_for_update));
        AppStartTest.saveScreen(english, "settings_en");

        // off again: back to the device's language
        english.findViewById(R.id.setting_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the default is true, so the assertion passes only when false was actually stored.
        assertFalse(AppPreferences.getInstance2().getBoolean("use_english", true));
        Intent fromDrawer = clickUntilStarted(main, () -> main.findViewById(R.id.sliding_menu_settings).performClick());
        assertEquals(SettingActivity.class.getName(), fromDrawer.getComponent().getClassName());
        SettingActivity chinese = Robolectric.buildActivity(SettingActivity.class, fromDrawer).setup().get();
        assertEquals("设置", title(chinese));

        // hot apps: the app wall
        chinese.findViewById(R.id.hot_app).performClick();
        assertEquals(com.prisario.appwall.display.GiftActivity.class.getName(),
                shadowOf(chinese).getNextStartedActivity().getComponent().getClassName());

        // share: a chooser around a text with the store link
        chinese.findViewById(R.id.setting_share).performClick();
        Intent chooser = shadowOf(chinese).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent, whose text must end with the store link built from this
        // package's name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                ": https://play.google.com/store/apps/details?id=" + chinese.getPackageName()));
    }
}
