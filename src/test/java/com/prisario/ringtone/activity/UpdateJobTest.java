/*
 * Drives the app's in-app update check under Robolectric against the Play library's
 * FakeAppUpdateManager, which is put into the update manager singleton's listener object by
 * reflection. Each test backdates the package's last update time and installs a recording Store.
 * It then launches MainActivity and SettingActivity and asserts which update flows were started,
 * with which type and request code. Uncaught exceptions on any thread go to AppStartTest's shared
 * crash list before each test and are rethrown as a failure after it, once the store has been
 * detached so the next test starts with the manager making its own.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tool.music.ringtonemaker.R;
import update.UpdateManager;

/** The in-app update check: automatic on the main screen's start, manual from the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class UpdateJobTest {
    /** The library's fake store, noting each flow the code starts (type and request code). */
    static final class Store extends FakeAppUpdateManager {
        /**
         * Each entry is {update type, request code} in the order flows were requested; the tests
         * count prompts by its size.
         */
        final List<int[]> flows = new ArrayList<>();

        Store(Context context) {
            super(context);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            // Recorded before delegating, so a request counts whatever the fake returns.
            flows.add(new int[]{type, requestCode});
            return super.startUpdateFlowForResult(info, type, activity, requestCode);
        }
    }

    @Before
    public void catchCrashes() {
        // The crash list is static and shared with AppStartTest, so it is emptied first; otherwise
        // a crash left from an earlier test would fail this one.
        AppStartTest.crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppStartTest.crashes.add(e));
    }

    @After
    public void dropStore() throws Exception {
        // Detaching runs before the crash check, so a failing check still leaves the singleton
        // without this test's store.
        useStore(null);
        for (Throwable e : AppStartTest.crashes) {
            // Only the first collected crash is rethrown, carrying the other thread's exception as
            // its cause.
            throw new AssertionError("crash on another thread", e);
        }
    }

    /** Puts the store behind the app's update manager (null: the manager makes its own on next use). */
    private static void useStore(Object store) throws Exception {
        // Reaches two private fields by name: UpdateManager's listeners object and, inside it,
        // updateManager; renaming either makes every test here fail with NoSuchFieldException.
        Field listeners = UpdateManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Object inApp = listeners.get(UpdateManager.getInstance());
        Field manager = inApp.getClass().getDeclaredField("updateManager");
        manager.setAccessible(true);
        manager.set(inApp, store);
        // The listener object is also registered with the fake as an InstallStateUpdatedListener,
        // so install states the fake emits reach the app's code.
        if (store != null) {
            ((FakeAppUpdateManager) store).registerListener((com.google.android.play.core.install.InstallStateUpdatedListener) inApp);
        }
    }

    private static Store store() throws Exception {
        Store store = new Store(RuntimeEnvironment.getApplication());
        useStore(store);
        return store;
    }

    /** The automatic check only runs for an app last updated over two months ago. */
    private static void installedDaysAgo(int days) {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is edited in place, so the app reads the backdated
        // time the next time it asks the package manager.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.lastUpdateTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    private static MainActivity relaunchMain(MainActivity main) {
        // Rebuilt from the old activity's intent and idled, so start-time work posted to the main
        // looper, the automatic check included, has run before the caller asserts.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** Clicks "check update" and runs the clock past the check's minimum 2 s. */
    private static Dialog checkNow(SettingActivity settings) {
        settings.findViewById(R.id.setting_check_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // 2100 ms passes the 2 s minimum with a margin, so by the return the dialog has closed or
        // handed over to a flow.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        return progress;
    }

    @Test
    public void doNotRemindStopsThePromptAndCheckUpdateShowsNoUpdateOrTheUpdateFlow() throws Exception {
        // 70 days puts the last update past the two-month limit, so the automatic check is allowed
        // on start.
        installedDaysAgo(70);
        Store store = store();
        store.setUpdateNotAvailable();
        MainActivity main = SettingsJobTest.startMain();
        assertTrue(store.flows.isEmpty());
        SettingActivity settings = SettingsJobTest.openSettingsFromMenu(main);
        assertEquals(View.GONE, settings.findViewById(R.id.new_image).getVisibility());

        // none offered: the progress dialog closes with "no update"
        Dialog progress = checkNow(settings);
        assertFalse(progress.isShowing());
        assertEquals(settings.getString(R.string.app_update_not_available), ShadowToast.getTextOfLatestToast());

        // "do not remind": a new version is offered, but the main screen's start doesn't prompt
        store.setUpdateAvailable(2);
        settings.findViewById(R.id.setting_no_check_update).performClick();
        assertTrue(settings.findViewById(R.id.no_check_update).isSelected());
        relaunchMain(main);
        assertTrue(store.flows.isEmpty());
        assertFalse(store.isConfirmationDialogVisible());

        // reminding again: the start prompts with the flexible flow
        settings.findViewById(R.id.setting_no_check_update).performClick();
        assertFalse(settings.findViewById(R.id.no_check_update).isSelected());
        relaunchMain(main);
        assertEquals(1, store.flows.size());
        assertEquals(AppUpdateType.FLEXIBLE, store.flows.get(0)[0]);
        assertEquals(1059, store.flows.get(0)[1]);
        assertTrue(store.isConfirmationDialogVisible());
        // Rejecting closes the fake's confirmation dialog before settings is opened again.
        store.userRejectsUpdate();

        // settings marks the offered update; "check update" starts the immediate flow when only that is allowed
        SettingActivity again = SettingsJobTest.openSettingsFromMenu(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.new_image).getVisibility());
        AppStartTest.saveScreen(again, "settings_update_offered");
        // Only IMMEDIATE is allowed for this offer, so the manual check must choose that type.
        store.setUpdateAvailable(3, AppUpdateType.IMMEDIATE);
        checkNow(again);
        assertEquals(2, store.flows.size());
        assertEquals(AppUpdateType.IMMEDIATE, store.flows.get(1)[0]);
        // The automatic and manual flows use the same request code.
        assertEquals(1059, store.flows.get(1)[1]);
        assertTrue(store.isImmediateFlowVisible());
    }

    @Test
    public void withoutAPlayStoreCheckUpdateSaysNoUpdate() throws Exception {
        // No fake is installed here, so the manager makes its own; its failure must still end in
        // the no-update toast.
        installedDaysAgo(70);
        MainActivity main = SettingsJobTest.startMain();
        SettingActivity settings = SettingsJobTest.openSettingsFromMenu(main);
        // the library's error arrives before the check's own 5 s timeout
        Dialog progress = checkNow(settings);
        // Up to 20 rounds of 50 ms of real sleep plus 100 ms of looper time: the library's thread
        // gets real time to fail and the looper delivers the result.
        for (int i = 0; i < 20 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertFalse(progress.isShowing());
        assertEquals(settings.getString(R.string.app_update_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartPromptsAtMostTwiceAndSkipsTheLaunchAfterAPrompt() throws Exception {
        installedDaysAgo(70);
        Store store = store();
        store.setUpdateAvailable(2);
        MainActivity main = SettingsJobTest.startMain();
        // Total flows after each of five launches: a prompt on launch 1, none on 2 right after it,
        // a prompt on 3, then none on 4 or 5 since two prompts is the cap.
        int[] expected = {1, 1, 2, 2, 2};
        for (int launch = 0; launch < expected.length; launch++) {
            if (launch > 0) {
                main = relaunchMain(main);
            }
            assertEquals("prompts after launch " + (launch + 1), expected[launch], store.flows.size());
            // A prompt that is still showing is rejected, so each launch meets the fake in the
            // same state.
            if (store.isConfirmationDialogVisible()) {
                store.userRejectsUpdate();
            }
        }
    }
}
