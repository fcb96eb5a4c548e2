/*
 * Drives the library scan end to end under Robolectric. Each test seeds external storage with WAV
 * files that are also listed in the fake media provider, then starts the app from its welcome
 * screen. It opens the scan screen from the drawer and follows the service that the scan button
 * starts. The tests then compare three things: the paths handed to DeviceMediaScanner, the screen
 * texts, and the library titles. Static lists are cleared before each test. tearDown stops any
 * scan and fails the test when another thread crashed.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.AppStartTest.findByText;
import static com.prisario.ringtone.library.LibraryJobTest.writeWav;
import static com.prisario.ringtone.library.LibraryJobTest.idle;
import static com.prisario.ringtone.library.LibraryJobTest.await;
import static com.prisario.ringtone.library.LibraryJobTest.awaitNextStarted;
import static com.prisario.ringtone.library.LibraryJobTest.layout;
import static com.prisario.ringtone.library.LibraryJobTest.saveScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.library.DeviceMediaScanner;
import com.prisario.ringtone.library.MediaStoreProvider;
import com.prisario.ringtone.service.MediaScanService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.scan.ScanManager;
import tool.music.ringtonemaker.R;

/** Job 15: the drawer's scan item rescans the storage; new audio files reach the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi", shadows = DeviceMediaScanner.class)
public class ScanJobTest {
    /**
     * Filled by the default uncaught-exception handler, so threads other than the test thread may
     * add to it while the test runs; the copy-on-write list keeps those adds apart from the later
     * iteration.
     */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private File root;

    @Before
    public void setUp() throws IOException {
        // Both lists are static and outlive a test, so they are emptied first; otherwise a
        // previous test's crashes or scanned paths would leak into this test's assertions.
        crashes.clear();
        DeviceMediaScanner.scanned.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Registers the fake media provider under the "media" authority so the app's media queries
        // reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Makes the external storage directory known to Robolectric's environment before any file
        // is written under it.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        root = Environment.getExternalStorageDirectory();
        // These three files are both written and listed in the provider, so a scan finds them
        // already known; their dateAdded values differ, with Gamma oldest, then Beta, then alpha
        // newest.
        device(new File(root, "Music/Beta song.wav"), 3000, 1_700_000_200L);
        device(new File(root, "Ringtones/alpha tone.wav"), 1000, 1_700_000_300L);
        device(new File(root, "Download/sounds/Gamma call.wav"), 2000, 1_700_000_100L);
    }

    @After
    public void tearDown() {
        // the scan state is the service's static; leaving the scan screen resets it the same way
        MediaScanService.stopScan(RuntimeEnvironment.getApplication());
        app.editor.PlayerManager.getInstance().release();
        // The first recorded crash ends the loop by throwing, so at most one is reported, wrapped
        // as the cause of the failure.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /**
     * Writes a WAV of the given length and registers it with the name before its last dot as
     * title, so "Beta song.wav" gives "Beta song"; the name must contain a dot, or substring is
     * handed -1.
     */
    static void device(File file, int ms, long dateAdded) throws IOException {
        writeWav(file, ms);
        String name = file.getName();
        MediaStoreProvider.add(file, name.substring(0, name.lastIndexOf('.')), "Abe", ms, dateAdded);
    }

    // ---- running the program -------------------------------------------------------------------

    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Main is built from the intent the welcome screen started, then the looper is idled so
        // its start-up work finishes before the test taps anything.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitNextStarted(welcome)).setup().get();
        idle();
        return main;
    }

    /** The service the app started, created and started as the system would. */
    static ServiceController<MediaScanService> followService() {
        // Takes the oldest start request still queued for the application and fails when there is
        // none or when it names another service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(MediaScanService.class.getName(), intent.getComponent().getClassName());
        // create() runs only onCreate; the start command is delivered separately below with flags
        // 0 and startId 1.
        ServiceController<MediaScanService> controller = Robolectric.buildService(MediaScanService.class, intent).create();
        // delivered as the system does, without running the main looper (the walk's messages wait there)
        controller.get().onStartCommand(intent, 0, 1);
        return controller;
    }

    static AudioSelectActivity openLibrary(MainActivity main) throws Exception {
        return open(main, R.id.cutter_view, AudioSelectActivity.class);
    }

    /** The library's titles, sorted (the order is the library's own business here). */
    static List<String> titles(AudioSelectActivity activity) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, so every title must fit the screen
        // to be counted; rows without an item_title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_title);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        // A case-insensitive sort orders the four titles after a scan as Beta song, Gamma call,
        // new call, voice note, where a plain sort would put the lowercase ones last.
        Collections.sort(texts, String.CASE_INSENSITIVE_ORDER);
        return texts;
    }

    static ScanActivity openScan(MainActivity main) throws Exception {
        return open(main, R.id.sliding_menu_scan_library, ScanActivity.class);
    }

    /** Taps the view; taps again after the app's double-tap guard (500 ms) if the first was swallowed. */
    static <T extends Activity> T open(MainActivity main, int id, Class<T> cls) throws Exception {
        // Up to five taps; before each, 600 ms of main-looper time pass, longer than the guard,
        // and the first started activity must be of the expected class before it is built and set
        // up.
        for (int tap = 0; tap < 5; tap++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            main.findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                assertEquals(cls.getName(), next.getComponent().getClassName());
                return Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView; any other type fails with a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFindsNewFilesAndTheLibraryListsThem() throws Exception {
        MainActivity main = startMain();
        AudioSelectActivity library = openLibrary(main);
        // Waits for the three seeded titles, then records them for the comparison after the scan.
        await("the library", () -> titles(library).size() == 3);
        List<String> first = titles(library);
        library.finish();
        idle();
        // after the first load: two new recordings land on the storage, one old file goes away
        writeWav(new File(root, "Download/new call.wav"), 1500);
        writeWav(new File(root, "Recordings/voice note.wav"), 2500);
        assertTrue(new File(root, "Ringtones/alpha tone.wav").delete());

        ScanActivity scan = openScan(main);
        assertEquals(scan.getString(R.string.start_scan), text(scan, R.id.scan_button));
        saveScreen(scan, "scan_start");
        scan.findViewById(R.id.scan_button).performClick();
        ServiceController<MediaScanService> service = followService();
        assertTrue(MediaScanService.isScanning());
        assertEquals(scan.getString(R.string.stop_scan), text(scan, R.id.scan_button));
        assertTrue(text(scan, R.id.path_text).startsWith(scan.getString(R.string.scaning) + root.getAbsolutePath()));
        saveScreen(scan, "scan_running");
        // Waits until the service's state reaches 4, the value this test awaits as the scan's end,
        // before reading the final texts.
        await("the scan ends", () -> MediaScanService.getState() == 4);
        assertEquals(scan.getString(R.string.end_scan), text(scan, R.id.scan_button));
        // Two unlisted files on storage give "2" in both end messages and in the added count, and
        // the scanner was handed exactly those two paths.
        assertEquals(scan.getString(R.string.scan_end_message, "2"), text(scan, R.id.path_text));
        assertEquals(scan.getString(R.string.scan_end_message2, "2"), text(scan, R.id.add_text));
        assertEquals(2, ScanManager.getInstance().getScanResult().addedCount);
        assertEquals(2, DeviceMediaScanner.scanned.size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        saveScreen(scan, "scan_done");
        // the finished scan's button leaves the screen
        scan.findViewById(R.id.scan_button).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(0, MediaScanService.getState());
        // Destroying the controller runs the service's onDestroy, as the system would once it
        // stopped itself.
        service.destroy();

        AudioSelectActivity after = openLibrary(main);
        // alpha tone is gone because its file was deleted, and the two new recordings appear as
        // titles without their extension.
        await("the new library", () -> titles(after).equals(Arrays.asList("Beta song", "Gamma call", "new call", "voice note")));
        assertFalse(first.equals(titles(after)));
        after.finish();

        // a second scan with nothing new: nothing scanned, nothing added, the library as it was
        ScanActivity again = openScan(main);
        assertEquals(again.getString(R.string.start_scan), text(again, R.id.scan_button));
        again.findViewById(R.id.scan_button).performClick();
        followService();
        await("the second scan ends", () -> MediaScanService.getState() == 4);
        assertEquals(again.getString(R.string.scan_end_message, "0"), text(again, R.id.path_text));
        assertEquals(again.getString(R.string.scan_end_message2, "0"), text(again, R.id.add_text));
        // scanned is not cleared between the two scans, so a size that is still 2 means the second
        // scan handed on nothing.
        assertEquals(2, DeviceMediaScanner.scanned.size());
        again.onBackPressed();
        AudioSelectActivity last = openLibrary(main);
        await("the same library", () -> titles(last).equals(Arrays.asList("Beta song", "Gamma call", "new call", "voice note")));
    }

    @Test
    public void stopMidScanAndBackWhileScanning() throws Exception {
        // One unlisted file exists before the app starts, so a completed scan has exactly one path
        // to hand on.
        writeWav(new File(root, "Download/new call.wav"), 1500);
        MainActivity main = startMain();
        ScanActivity scan = openScan(main);
        // Kept to check by identity that a stopped scan leaves the previous result in place.
        app.scan.ScanResult lastResult = ScanManager.getInstance().getScanResult();
        // stop: the walk is cancelled before its result is handed on, and the screen is idle again
        scan.findViewById(R.id.scan_button).performClick();
        ServiceController<MediaScanService> service = followService();
        assertTrue(MediaScanService.isScanning());
        scan.findViewById(R.id.scan_button).performClick();
        // The second tap stops at once: the state is back to 0 and a stop request for the service
        // is recorded.
        assertEquals(0, MediaScanService.getState());
        assertEquals(MediaScanService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Two seconds of looper time let any queued walk messages run; the assertions after it
        // show they neither change the state nor hand on a path.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(0, MediaScanService.getState());
        assertEquals(scan.getString(R.string.start_scan), text(scan, R.id.scan_button));
        assertEquals("", text(scan, R.id.path_text));
        assertTrue(DeviceMediaScanner.scanned.isEmpty());
        assertTrue(lastResult == ScanManager.getInstance().getScanResult());

        // back while scanning asks first; OK stays on the screen
        scan.findViewById(R.id.scan_button).performClick();
        service = followService();
        scan.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        View askView = ask.getWindow().getDecorView();
        assertNotNull(findByText(askView, scan.getString(R.string.quit_scan)));
        findByText(askView, scan.getString(R.string.ok)).performClick();
        assertFalse(ask.isShowing());
        assertFalse(scan.isFinishing());
        assertTrue(MediaScanService.isScanning());
        // a second back within a second is ignored; a second later the dialog comes again, and
        // Cancel leaves the screen while the scan runs on to its end
        scan.onBackPressed();
        assertFalse(ask.isShowing());
        // Both the Robolectric clock and real time move a second on, so the guard's second has
        // passed on either clock.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1000));
        Thread.sleep(1000);
        scan.onBackPressed();
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        findByText(ask.getWindow().getDecorView(), scan.getString(R.string.cancel)).performClick();
        assertTrue(scan.isFinishing());
        assertFalse(ask.isShowing());
        await("the scan ends", () -> MediaScanService.getState() == 4);
        // Cancel only left the screen; the scan still completed and added the single unlisted
        // file.
        assertEquals(1, ScanManager.getInstance().getScanResult().addedCount);
        assertEquals(Arrays.asList(new File(root, "Download/new call.wav").getAbsolutePath()), DeviceMediaScanner.scanned);
    }
    @Test
    public void scanHandsOnOnlyUnlistedVisibleAudioFiles() throws Exception {
        // Inputs for the scan's filter: a file four folders deep, an upper-case extension, a
        // hidden name, a .txt file holding WAV data, and an empty mp3.
        writeWav(new File(root, "a/b/c/d/deep.mp3"), 500);
        writeWav(new File(root, "Music/LOUD.WAV"), 500);
        writeWav(new File(root, "Music/.hidden.wav"), 500);
        writeWav(new File(root, "Music/notes.txt"), 500);
        new File(root, "Music/tiny.mp3").createNewFile();
        MainActivity main = startMain();
        ScanActivity scan = openScan(main);
        scan.findViewById(R.id.scan_button).performClick();
        followService();
        await("the scan ends", () -> MediaScanService.getState() == 4);
        List<String> scanned = new ArrayList<>(DeviceMediaScanner.scanned);
        Collections.sort(scanned);
        // Only the deep mp3 and the upper-case WAV are handed on, so depth and case are no bar,
        // while the hidden, .txt and empty files are left out and the seeded files are skipped as
        // already listed; sorted by path, "Music" precedes "a" because upper-case letters sort
        // first.
        assertEquals(Arrays.asList(new File(root, "Music/LOUD.WAV").getAbsolutePath(),
                new File(root, "a/b/c/d/deep.mp3").getAbsolutePath()), scanned);
        assertEquals(scan.getString(R.string.scan_end_message, "2"), text(scan, R.id.path_text));
    }
}
