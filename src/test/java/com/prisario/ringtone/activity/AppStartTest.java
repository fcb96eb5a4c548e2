/*
 * Drives the app from a launcher tap with Robolectric: the welcome screen is built from a launcher
 * intent, the main looper and real time are run until it starts the next screen, and that recorded
 * intent builds the main screen. With storage granted, the first test checks the main screen's
 * tiles and that a tile opens the audio library. With storage refused, the second follows the
 * settings dialog until the welcome screen finishes. The static helpers here (launcher intent,
 * wait for the next start, screenshot, text search in a view tree) are reused by the other tests
 * in the document.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import tool.music.ringtonemaker.R;

/** The program's start as a tap on the launcher icon runs it: WelcomeActivity, its route, MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class AppStartTest {
    /**
     * The refusal test expects the welcome screen's first requested permission to be STORAGE[0],
     * and passes the denial back in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Every tile the main screen must show; a missing tile is reported by its resource entry name,
     * so the failure says which one.
     */
    private static final int[] TILES = {R.id.cutter_view, R.id.merger_view, R.id.mixer_view, R.id.audio_convert_view,
            R.id.video_to_mp3_view, R.id.record_view, R.id.contact_view, R.id.online_music_view, R.id.output_folder_view};

    /** The app's crash handler ends the process; here a crash on another thread fails the test instead. */
    static final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        // The list is static and outlives a test, so clearing it first keeps one test's crash from
        // failing the next.
        crashes.clear();
        // Replaces the process default handler, so an uncaught exception on a background thread is
        // recorded instead of reaching the app's handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        for (Throwable e : crashes) {
            // Throwing inside the loop reports the first recorded crash as the cause; any later
            // ones are not reported.
            throw new AssertionError("crash on another thread", e);
        }
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // ACTION_MAIN with CATEGORY_LAUNCHER is what a launcher tap sends; setClass pins the
        // component, so no intent resolution is needed.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
    }

    /** Runs the main looper (and real time for the loading thread) until the activity starts another. */
    static Intent awaitNextStarted(Activity activity, long seconds) throws InterruptedException {
        // The deadline is in real nanoseconds, not Robolectric's clock, because the loading thread
        // runs in real time; a 20-second call gives it up to 20 real seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            // Each pass advances the paused main looper by 100 ms and runs the messages and
            // delayed posts that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Ten real milliseconds let the background thread progress between passes.
            Thread.sleep(10);
        }
        // Null on timeout; callers assert on it themselves.
        return null;
    }

    static void saveScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // With the class qualifiers w411dp-h891dp at xhdpi (density 2), the size is 822 by 1782
        // pixels.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Nothing lays the window out in this environment, so measure and layout are forced with
        // EXACTLY specs; without them the decor could have zero size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored because the folder may already exist from an earlier save.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startReachesMainWithNineTilesWhenStorageIsGranted() throws Exception {
        // Both grants come before the welcome screen is built, so its start-up finds them and the
        // test expects it to route on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setup() takes the activity through create, start, resume and visible, so its start-up
        // code has run before the screenshot.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup();
        saveScreen(welcome.get(), "welcome");

        Intent main = awaitNextStarted(welcome.get(), 20);
        assertNotNull("the welcome screen routes on", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The route is expected to finish the welcome screen as well as start the main one.
        assertTrue(welcome.get().isFinishing());

        // Built from the recorded intent, so whatever extras the welcome screen set reach
        // MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the messages the main screen posted during setup before its views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        for (int id : TILES) {
            View tile = activity.findViewById(id);
            assertNotNull(activity.getResources().getResourceEntryName(id), tile);
            assertEquals(View.VISIBLE, tile.getVisibility());
        }
        assertNotNull(activity.findViewById(R.id.main_menu));
        saveScreen(activity, "main");

        // a tile opens its screen (the tiles' 500 ms click gate is process-wide: an earlier test's tap may still hold it)
        Intent next = null;
        // Up to three taps, each after 600 ms of looper time, which is longer than the 500 ms
        // gate; the loop stops at the first tap that starts a screen.
        for (int i = 0; i < 3 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            activity.findViewById(R.id.cutter_view).performClick();
            // Lets the click's posted work run so that the start is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AudioSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    public static View findByText(View view, String text) {
        // Compares the whole text while ignoring case, not a substring; the view itself is tested
        // before its children.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth first in child order, so the first match in that order is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers that click the result would then fail with a
        // NullPointerException.
        return null;
    }

    @Test
    public void refusingStorageOffersTheSettingsAndFinishesWithoutIt() throws Exception {
        // No storage grant here, so the welcome screen asks for it during setup.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes any start recorded so far, so the later assertNull sees only starts caused by
        // the denial.
        shadowOf(activity).getNextStartedActivity();

        // Delivers the denial directly to the callback as the system would, with both permissions
        // refused and the request code the test expects the screen to use.
        activity.onRequestPermissionsResult(12306, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The dialog's button is found by its label, the settings string, not by an id.
        findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.left_menu_setting)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is started for a result, so the screen can react when it comes back.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Coming back canceled with storage still refused makes the screen finish.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
