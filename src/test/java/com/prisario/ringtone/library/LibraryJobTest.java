/*
 * Robolectric tests that drive the app's local audio library from launch: the welcome screen
 * starts MainActivity, whose cutter entry opens the library, where the tests sort, scroll the
 * letter bar, play a row inline, open the item menu, delete through the system request, search and
 * browse folders. A few tests call the section-letter rule and the file walker directly. setUp
 * writes three real WAV files under external storage and hands each to MediaStoreProvider and to
 * the shadow media player, so list rows, playback and deletes all refer to the same files. The
 * static helpers are meant to be used in a fixed order: start or follow an activity, then lay it
 * out, then read or tap rows, waiting with await whenever work runs off the main thread. Any
 * exception thrown on another thread is collected and fails the test in noCrash.
 */
package com.prisario.ringtone.library;

import static com.prisario.ringtone.activity.AppStartTest.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.MainActivity;
import com.prisario.ringtone.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tool.music.ringtonemaker.R;

/** The local library: list, sort, inline play, item menu, search and folders, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class LibraryJobTest {
    /**
     * Filled by the default uncaught-exception handler installed in setUp and emptied at the start
     * of every test. noCrash turns the first entry into an AssertionError, so a crash on a
     * background thread fails the test it happened in.
     */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The three device files made in setUp. Tests compare the player's current path with them and
     * check which of them still exist after a delete.
     */
    File beta;
    File alpha;
    File gamma;

    /** Hours the clock is moved on at each test's start; see setUp. */
    private static int clockHours;

    /**
     * The steps are ordered: the clock moves first, then the crash handler is installed, then the
     * provider and storage state are set up, and the files come last because device() writes under
     * the storage root and hands each file to MediaStoreProvider.
     */
    @Before
    public void setUp() throws IOException {
        // The app's tap gate keeps the last tap's time in a static; the clock restarts with every
        // test, so each test starts later than any tap before it.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(++clockHours));
        // Cleared before the handler goes in, so a crash left over from an earlier test cannot
        // fail this one.
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Sends Robolectric's captured android.util.Log output to standard out, where it appears
        // in the test report.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Registers MediaStoreProvider under the authority "media", the authority that MediaStore
        // content uris use. The app's MediaStore queries and the test's own resolver calls
        // therefore both reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // the shared storage volume as Environment lists it
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // scoped storage, without all-files access (an app's usual state on Android 11+)
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageLegacy(false);
        // MODE_DEFAULT for all-files access means the app does not hold it. Deleting a file the
        // app did not create must then go through a system request, and
        // libraryListsSortsPlaysAndDeletes waits for that request and answers it.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        // The files sit in three top-level folders, so the folder tests expect exactly Download,
        // Music and Ringtones at the root, with sounds nested under Download.
        File root = Environment.getExternalStorageDirectory();
        // three files of different names, lengths, artists, dates and folders
        beta = device(new File(root, "Music/Beta song.wav"), "Beta song", "Abe", 3000, 1_700_000_200L);
        // Dates added: alpha 300, beta 200, gamma 100, which gives newest first A, B, G. Lengths:
        // alpha 1000, gamma 2000, beta 3000, which gives A, G, B. Artists: Abe for B, Moe for G,
        // Zed for A, which gives B, G, A.
        alpha = device(new File(root, "Ringtones/alpha tone.wav"), "alpha tone", "Zed", 1000, 1_700_000_300L);
        gamma = device(new File(root, "Download/sounds/Gamma call.wav"), "Gamma call", "Moe", 2000, 1_700_000_100L);
    }

    /**
     * The player is released before the crash check. PlayerManager is a singleton, so skipping the
     * release would let one test's playback carry into the next.
     */
    @After
    public void noCrash() {
        // leaving the screens stops the player (a static of the app)
        app.editor.PlayerManager.getInstance().release();
        // Only the first collected crash is thrown; any later ones are not reported.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /**
     * Writes a real WAV of durationMs, gives MediaStoreProvider the file with its title, artist,
     * length and date added, and registers a MediaInfo for the path with that duration and a
     * preparation delay of 0. The shadow player can then prepare the file at once and report that
     * length.
     */
    static File device(File file, String title, String artist, int durationMs, long dateAdded) throws IOException {
        writeWav(file, durationMs);
        MediaStoreProvider.add(file, title, artist, durationMs, dateAdded);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** A 8 kHz 16-bit mono WAV of the given length (a tone). */
    public static void writeWav(File file, int durationMs) throws IOException {
        // Creates nested folders such as Download/sounds; the result is ignored because the folder
        // may already exist.
        file.getParentFile().mkdirs();
        // One 16-bit mono sample per 1/8000 s. For example, 3000 ms gives 24000 samples, which is
        // 48000 data bytes.
        int samples = 8000 * durationMs / 1000;
        // The buffer holds the 44-byte header plus 2 bytes per sample, in little-endian order as
        // RIFF requires. For 3000 ms that is 48044 bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Writes a canonical PCM header: RIFF size 36 plus the data size, a 16-byte fmt chunk with
        // format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000 (8000 samples × 2 bytes), block
        // align 2 and 16 bits per sample, then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        // Each sample is a 440 Hz sine at amplitude 8000, which stays well inside the range of a
        // short.
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        // b.array() is exactly the file's bytes, because the buffer was allocated to the precise
        // size and filled completely.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    // ---- running the program -------------------------------------------------------------------

    public static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and real time for background loads) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A real-time limit of 20 seconds, so a condition that never holds fails with the given
        // description instead of hanging.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            // Each round moves the paused main-looper clock on by 50 ms and runs what falls due,
            // then tests the condition. The 10 ms real sleep gives background threads time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * The one-element array carries the intent out of the lambda. getNextStartedActivity removes
     * the intent it returns, so the value must be kept on the first non-null call.
     */
    public static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("next activity of " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Goes the launcher's way: permissions are granted first so no prompt appears, WelcomeActivity
     * is built from a launcher intent, and MainActivity is built from the intent it starts.
     */
    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Intent main = awaitNextStarted(welcome);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Lets MainActivity's posted startup work run before callers touch its views.
        idle();
        return activity;
    }

    /**
     * Fails if the next started activity is not of the expected class, then builds it from that
     * intent and brings it to resumed.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent next = awaitNextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Measures and lays out the whole window at the display size taken from the qualifiers, so
     * RecyclerView rows exist and have positions before they are read or clicked.
     */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    /**
     * Renders the laid-out window into a bitmap, which holds real pixels under the NATIVE graphics
     * mode, and writes it to target/screens/<name>.png, relative to the working directory.
     */
    public static void saveScreen(Activity activity, String name) throws Exception {
        layout(activity);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the rows' views of the given id, top to bottom, as laid out. */
    static List<String> rowTexts(Activity activity, RecyclerView list, int id) {
        // Only rows that are laid out as child views are read, not every adapter item. Rows
        // without a view of that id are skipped.
        layout(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the first laid-out row whose view of textId has exactly this text. The error lists
     * the row texts seen, to help debug a failure.
     */
    static View rowOf(Activity activity, RecyclerView list, int textId, String text) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(activity, list, textId));
    }

    /** A tap a while after the last one (the app ignores taps within 500 ms of each other). */
    static void tap(View view) {
        // Moving the clock on by 600 ms puts each tap past the app's 500 ms gate. The assertion
        // requires that a click listener actually ran.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    /**
     * The cutter entry on the main screen opens AudioSelectActivity.
     */
    static AudioSelectActivity openLibrary() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.cutter_view));
        return follow(main, AudioSelectActivity.class);
    }

    static RecyclerView audioList(AudioSelectActivity activity) {
        return activity.findViewById(R.id.container).findViewById(R.id.recyclerview);
    }

    /**
     * In plain code-point order, lowercase "alpha" would come after "Gamma". The expected A, B, G
     * after a title sort shows that the title order ignores case.
     */
    static final String A = "alpha tone", B = "Beta song", G = "Gamma call";

    /** Picks the sort menu's row through the toolbar's sort button, then waits for the list's order. */
    static void sortBy(AudioSelectActivity activity, RecyclerView list, int row, String... order) throws Exception {
        // The layout pass comes first so the toolbar's menu views exist before the sort button is
        // clicked.
        layout(activity);
        activity.findViewById(R.id.menu_sort).performClick();
        idle();
        // The most recent PopupWindow shown by the app, expected to be the sort menu.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.ListView items = popup.getContentView().findViewById(R.id.listView);
        // Rows 0 to 4 are title, artist, duration, date added and A–Z, as the calls in
        // libraryListsSortsPlaysAndDeletes use them.
        assertEquals(5, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        // Picking a row must close the menu.
        assertFalse(popup.isShowing());
        // The sorted list may arrive through background work, so the test waits for the order
        // instead of asserting it at once.
        await("order " + Arrays.toString(order), () -> rowTexts(activity, list, R.id.item_title).equals(Arrays.asList(order)));
    }

    @Test
    public void libraryListsSortsPlaysAndDeletes() throws Exception {
        AudioSelectActivity activity = openLibrary();
        RecyclerView list = audioList(activity);
        await("three rows", () -> rowTexts(activity, list, R.id.item_title).size() == 3);
        // first use: the play guide covers the list; a tap closes it
        saveScreen(activity, "library_guide");
        // The play guide is found by a tag equal to its class name.
        app.fragment.PlayGuideFragment guide = (app.fragment.PlayGuideFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(app.fragment.PlayGuideFragment.class.getName());
        assertNotNull(guide);
        tap(guide.getView());
        idle();
        // A dismissal may still be in progress after the idle, so either state is accepted.
        assertTrue(guide.isRemoving() || !guide.isAdded());

        // default: date added, newest first
        assertEquals(Arrays.asList(A, B, G), rowTexts(activity, list, R.id.item_title));
        saveScreen(activity, "library");
        // The letter bar is hidden while the list is still, and also after an A–Z sort until the
        // list moves.
        View bar = activity.findViewById(R.id.slide_bar);
        assertEquals(View.GONE, bar.getVisibility());
        sortBy(activity, list, 0, G, B, A);      // title (still descending)
        // Picking title again reverses G, B, A into A, B, G.
        sortBy(activity, list, 0, A, B, G);      // title again flips the order
        sortBy(activity, list, 1, B, G, A);      // artist Abe, Moe, Zed
        sortBy(activity, list, 2, A, G, B);      // duration 1 s, 2 s, 3 s
        sortBy(activity, list, 3, G, B, A);      // date added, oldest first
        sortBy(activity, list, 4, A, B, G);      // A-Z: the letter bar comes up while the list moves
        assertEquals(View.GONE, bar.getVisibility());
        // Scrolling the list is what brings the letter bar into view.
        list.smoothScrollBy(0, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // touching G on the bar shows the letter; it goes 700 ms after the finger lifts
        layout(activity);
        // The bar is treated as 27 equal slots, and 6.5/27 of its height is the middle of the
        // seventh slot, which the assertions below expect to be G.
        float y = bar.getHeight() * 6.5f / 27;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. An x of 5
        // lands inside the bar.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView tip = activity.findViewById(R.id.letter_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("G", tip.getText().toString());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, y, 0));
        // 800 ms is past the 700 ms delay after the finger lifts, so the letter tip must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, tip.getVisibility());
        saveScreen(activity, "library_sorted_az");

        // inline play: the row shows its seek bar, which follows the player
        rowOf(activity, list, R.id.item_title, B).findViewById(R.id.item_image).performClick();
        // 700 ms of looper time lets playback start with no preparation delay and the seek bar
        // take its first updates. The first progress is therefore expected between 400 and 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
        app.editor.PlayerManager player = app.editor.PlayerManager.getInstance();
        assertTrue(player.isPlaying());
        // The playing file must be beta itself, which proves the right row's file was handed to
        // the player.
        assertEquals(beta.getAbsolutePath(), player.getCurrentAudio().getPath());
        View row = rowOf(activity, list, R.id.item_title, B);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_layout).getVisibility());
        SeekBar seek = row.findViewById(R.id.skProgress);
        // The seek bar's maximum is beta's length of 3000 ms.
        assertEquals(3000, seek.getMax());
        int first = seek.getProgress();
        assertTrue("progress " + first, first >= 400 && first <= 700);
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        // After another second, the bar must stay within 200 ms of the player's position and must
        // have moved on.
        assertEquals(player.getPosition(), seek.getProgress(), 200);
        assertTrue(seek.getProgress() > first);
        saveScreen(activity, "library_playing");
        // A second tap on the same row's image stops playback and hides its play layout.
        rowOf(activity, list, R.id.item_title, B).findViewById(R.id.item_image).performClick();
        idle();
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, rowOf(activity, list, R.id.item_title, B).findViewById(R.id.play_layout).getVisibility());
        // played on to its end, the row is still again
        rowOf(activity, list, R.id.item_title, B).findViewById(R.id.item_image).performClick();
        // 3000 ms is beta's whole length, so playback that started from zero reaches the end, and
        // the row must return to its still state.
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        assertTrue(player.isStopped());
        row = rowOf(activity, list, R.id.item_title, B);
        assertEquals(View.GONE, row.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_state).getVisibility());

        // the item menu, then delete through it
        rowOf(activity, list, R.id.item_title, G).findViewById(R.id.item_more).performClick();
        idle();
        // The loop keeps the last ItemMoreDialog among the fragments; it stays null if the menu
        // did not open.
        app.dialog2.ItemMoreDialog menu = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog2.ItemMoreDialog) {
                menu = (app.dialog2.ItemMoreDialog) f;
            }
        }
        assertNotNull(menu);
        View menuView = menu.getDialog().getWindow().getDecorView();
        // The menu's title is the file name with its extension, not the row's title.
        assertEquals("Gamma call.wav", ((TextView) menuView.findViewById(R.id.title)).getText().toString());
        // Eleven entries must all be visible. Each one's resource name is the failure message, so
        // a hidden entry is named in the report.
        for (int id : new int[]{R.id.menu_item_play, R.id.menu_item_edit, R.id.menu_item_set_ringtone, R.id.menu_item_set_notifaction,
                R.id.menu_item_set_alarm, R.id.menu_item_assign_to_contact, R.id.menu_item_senior, R.id.menu_item_rename,
                R.id.menu_item_details, R.id.menu_item_share, R.id.menu_item_delete}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, menuView.findViewById(id).getVisibility());
        }
        saveDialog(menu.getDialog(), "library_item_menu");
        menuView.findViewById(R.id.menu_item_delete).performClick();
        idle();
        app.dialog2.DeleteDialog confirm = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog2.DeleteDialog) {
                confirm = (app.dialog2.DeleteDialog) f;
            }
        }
        assertNotNull(confirm);
        // Confirming the delete dialog leads to the system delete request that is awaited below.
        confirm.getDialog().getWindow().getDecorView().findViewById(R.id.dialog_button_ok).performClick();
        // Android 11+: the app asks the system to delete a file it does not own; the user confirms
        Intent[] started = new Intent[1];
        // The request may be started from the activity or from the application, so both are
        // checked. Intents of any other class are taken from the queue and dropped.
        await("the delete request", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(com.prisario.file.dialog.ActivityScopeAccredit.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Building this activity makes it issue the IntentSender request, which is read back just
        // after.
        Activity ask = Robolectric.buildActivity(com.prisario.file.dialog.ActivityScopeAccredit.class, started[0]).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest request = shadowOf(ask).getLastIntentSenderRequest();
        assertNotNull(request);
        // The confirmed deletion is carried out here by deleting each uri recorded in
        // MediaStoreProvider.deleteRequest, before RESULT_OK is reported.
        for (android.net.Uri uri : MediaStoreProvider.deleteRequest) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);
        }
        // The result must carry the request's own code so the app matches it to its request.
        shadowOf(ask).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // Only gamma may disappear: the list drops to A, B and the other two files remain.
        await("the file is deleted", () -> !gamma.exists());
        await("two rows", () -> rowTexts(activity, list, R.id.item_title).equals(Arrays.asList(A, B)));
        assertTrue(alpha.exists() && beta.exists());
    }

    /**
     * Does nothing when no guide is shown or it has no view, so tests can call it whether or not
     * the guide appeared.
     */
    static void closeGuide(AudioSelectActivity activity) {
        androidx.fragment.app.Fragment guide = activity.getSupportFragmentManager().findFragmentByTag(app.fragment.PlayGuideFragment.class.getName());
        if (guide != null && guide.getView() != null) {
            tap(guide.getView());
            idle();
        }
    }

    @Test
    public void searchFiltersByPartOfTheTitle() throws Exception {
        // (a) the toolbar's search field of the library
        AudioSelectActivity activity = openLibrary();
        RecyclerView list = audioList(activity);
        await("three rows", () -> rowTexts(activity, list, R.id.item_title).size() == 3);
        closeGuide(activity);
        layout(activity);
        activity.findViewById(R.id.menu_search).performClick();
        idle();
        android.widget.EditText field = activity.findViewById(R.id.search_src_text);
        assertTrue(field.isShown());
        // "CAL" matches only "Gamma call", which shows the match ignores case and may fall
        // anywhere in the title.
        field.setText("CAL");
        idle();
        assertEquals(Arrays.asList(G), rowTexts(activity, list, R.id.item_title));
        saveScreen(activity, "search_library");
        // Clearing the field brings back all three rows in their default order.
        field.setText("");
        idle();
        assertEquals(Arrays.asList(A, B, G), rowTexts(activity, list, R.id.item_title));
        field.setText("nothing like it");
        idle();
        // With no matches, the list is empty and the empty-list text is shown.
        assertEquals(0, rowTexts(activity, list, R.id.item_title).size());
        assertTrue(findByText(activity.findViewById(R.id.container), activity.getString(R.string.empty_list)).isShown());
        // Back first closes the search
        activity.onBackPressed();
        // The first Back only closed the search and restored the full list; the activity keeps
        // running.
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList(A, B, G), rowTexts(activity, list, R.id.item_title));

        // (b) the search screen, from the folder view's search menu
        MainActivity main = startMain();
        // The drawer's directory item replaces the main fragment with FolderFragment.
        main.findViewById(R.id.sliding_menu_directory).performClick();
        await("folder view", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof app.fragment.FolderFragment);
        layout(main);
        main.findViewById(R.id.menu_search).performClick();
        com.prisario.ringtone.activity.SearchActivity search = follow(main, com.prisario.ringtone.activity.SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recyclerview);
        await("all audio", () -> rowTexts(search, results, R.id.item_title).size() == 3);
        android.widget.EditText query = search.findViewById(R.id.search_src_text);
        layout(search);
        // The search field must be at least one text line tall, so typed text is visible.
        assertTrue("the field has room for the text typed", query.getHeight() >= query.getLineHeight());
        // "beta" in lowercase matches "Beta song".
        query.setText("beta");
        idle();
        assertEquals(Arrays.asList(B), rowTexts(search, results, R.id.item_title));
        saveScreen(search, "search_screen");
        query.setText("");
        idle();
        assertEquals(3, rowTexts(search, results, R.id.item_title).size());
    }

    @Test
    public void foldersListTheFoldersAndTheFilesInside() throws Exception {
        // the drawer's directory item: the file system from the storage root
        MainActivity main = startMain();
        // The drawer's directory item opens the file tree at the storage root.
        main.findViewById(R.id.sliding_menu_directory).performClick();
        await("folder view", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof app.fragment.FolderFragment);
        RecyclerView tree = main.findViewById(R.id.main_fragment_container).findViewById(R.id.recyclerview);
        // containsAll only requires these three names to be among the rows. The exact root list is
        // asserted later.
        await("root folders", () -> rowTexts(main, tree, R.id.item_tree_text).containsAll(Arrays.asList("Download", "Music", "Ringtones")));
        saveScreen(main, "folders_root");
        rowOf(main, tree, R.id.item_tree_text, "Download").performClick();
        // Download holds nothing but the sounds folder.
        await("Download", () -> rowTexts(main, tree, R.id.item_tree_text).equals(Arrays.asList("sounds")));
        rowOf(main, tree, R.id.item_tree_text, "sounds").performClick();
        // The file's row shows the title "Gamma call", not the file name with .wav.
        await("sounds", () -> rowTexts(main, tree, R.id.item_tree_text).equals(Arrays.asList(G)));
        saveScreen(main, "folders_sounds");
        // a file row plays it
        rowOf(main, tree, R.id.item_tree_text, G).performClick();
        // 300 ms lets playback begin; the preparation delay is zero.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue(app.editor.PlayerManager.getInstance().isPlaying());
        assertEquals(gamma.getAbsolutePath(), app.editor.PlayerManager.getInstance().getCurrentAudio().getPath());
        // Stopped so the back steps and the library part start with no playback.
        app.editor.PlayerManager.getInstance().stop();
        // back goes up one folder
        main.onBackPressed();
        // One Back goes from sounds up to Download, whose only row is sounds.
        await("up to Download", () -> rowTexts(main, tree, R.id.item_tree_text).equals(Arrays.asList("sounds")));
        main.onBackPressed();
        await("up to the root", () -> rowTexts(main, tree, R.id.item_tree_text).containsAll(Arrays.asList("Download", "Music", "Ringtones")));
        // at the root, back is the activity's again (the exit flow)
        main.onBackPressed();
        idle();
        // At the root, Back is handled by the activity, and the tree still shows exactly the three
        // root folders.
        assertEquals(Arrays.asList("Download", "Music", "Ringtones"), rowTexts(main, tree, R.id.item_tree_text));

        // the library's folder picker: the folders holding audio, and a folder's files
        AudioSelectActivity activity = openLibrary();
        await("library", () -> rowTexts(activity, audioList(activity), R.id.item_title).size() == 3);
        closeGuide(activity);
        // Tapping the title opens the library's folder picker in place of the list.
        activity.findViewById(R.id.title_layout).performClick();
        idle();
        // The picker's RecyclerView is the container's first child.
        RecyclerView folders = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Folders are listed by their own name, so gamma's folder appears as sounds, not Download.
        await("folders", () -> rowTexts(activity, folders, R.id.item_title).containsAll(Arrays.asList("Music", "Ringtones", "sounds")));
        saveScreen(activity, "library_folders");
        View folderRow = rowOf(activity, folders, R.id.item_title, "Ringtones");
        // The file count must sit below the folder name, as measured by the top of each view.
        assertTrue("the count under the name", folderRow.findViewById(R.id.item_title).getTop() < folderRow.findViewById(R.id.item_count).getTop());
        rowOf(activity, folders, R.id.item_title, "Ringtones").performClick();
        idle();
        // After a folder is picked, the title shows its name and the list holds only that folder's
        // audio, which is alpha alone.
        assertEquals("Ringtones", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        await("folder's files", () -> rowTexts(activity, audioList(activity), R.id.item_title).equals(Arrays.asList(A)));
        // and its folder menu opens the file-system browser
        activity.findViewById(R.id.title_layout).performClick();
        idle();
        layout(activity);
        // The folder menu leaves for FolderActivity, which browses the file system from the root.
        activity.findViewById(R.id.menu_folder).performClick();
        com.prisario.ringtone.activity.FolderActivity browser = follow(activity, com.prisario.ringtone.activity.FolderActivity.class);
        RecyclerView files = browser.findViewById(R.id.recyclerview);
        await("browser root", () -> rowTexts(browser, files, R.id.item_tree_text).containsAll(Arrays.asList("Download", "Music", "Ringtones")));
    }

    // ---- rules the job rests on ---------------------------------------------------------------

    @Test
    public void withoutDeviceAudioTheLibraryShowsTheEmptyView() throws Exception {
        // A delete with no selection removes every audio row before the library opens.
        RuntimeEnvironment.getApplication().getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        AudioSelectActivity activity = openLibrary();
        await("the empty view", () -> {
            View empty = findByText(activity.findViewById(R.id.container), activity.getString(R.string.empty_list));
            return empty != null && empty.isShown();
        });
        // No list rows are shown, and the play guide does not appear without a list.
        assertEquals(0, audioList(activity).getAdapter().getItemCount());
        // no list, no play guide
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(app.fragment.PlayGuideFragment.class.getName()));
    }

    @Test
    public void theLetterBarSectionIsTheUpperCaseLatinInitialElseHash() {
        // Expected letters by position: a lowercase Latin initial is upper-cased, while a digit,
        // an empty title, a non-ASCII letter and a null title all give "#".
        String[] titles = {"apple", "Zoo", "9 lives", "", "\u00e9lan", null};
        String[] letters = {"A", "Z", "#", "#", "#", "#"};
        for (int i = 0; i < titles.length; i++) {
            com.prisario.ringtone.entity.Audio audio = new com.prisario.ringtone.entity.Audio(i);
            audio.setTitle(titles[i]);
            // The title is the failure message, so a failing case names its input.
            assertEquals(titles[i], letters[i], app.fragment.AudioListFragment.getSectionLetter(audio));
        }
        // A null Audio also gives "#".
        assertEquals("#", app.fragment.AudioListFragment.getSectionLetter(null));
    }

    @Test
    public void theFileWalkerListsVisibleFoldersFirstThenAudioOnlyAndFiltersByName() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A dot folder at the root, which must not be listed.
        new File(root, ".hidden").mkdirs();
        // A non-audio file, which must not be listed.
        new File(root, "Music/notes.txt").createNewFile();
        // writeWav creates the "a sub" folder as it writes x.wav, so Music gains a subfolder.
        writeWav(new File(root, "Music/a sub/x.wav"), 100);
        // WAV content under an .mp3 name.
        writeWav(new File(root, "Music/Zulu.mp3"), 100);
        // The walker is created with a null argument and used without any activity.
        media.FileManager files = new media.FileManager(null);
        List<String> names = new ArrayList<>();
        // listFiles(null) lists the storage root.
        for (File f : files.listFiles(null)) {
            names.add(f.getName());
        }
        // The hidden folder is left out and the three remaining folders come back in name order.
        assertEquals(Arrays.asList("Download", "Music", "Ringtones"), names);
        names.clear();
        for (File f : files.listFiles(new File(root, "Music"))) {
            names.add(f.getName());
        }
        // The folder comes first, then the audio files; notes.txt is dropped.
        assertEquals(Arrays.asList("a sub", "Beta song.wav", "Zulu.mp3"), names);

        List<String> shown = new ArrayList<>();
        files.setListener(new media.FileListener() {
            public void updatePathView(File dir, boolean root, boolean isLoadParent) {
            }

            // Each load replaces the shown names with the names of the FileNode rows delivered.
            public void onFilesLoaded(int snapPosition, ArrayList rows) {
                shown.clear();
                for (Object row : rows) {
                    shown.add(((app.entity.FileNode) row).file.getName());
                }
            }

            public void onSourceChecked(File dir, boolean sourceExists) {
            }
        });
        // Loads the Music listing with isLoadParent false before a filter is set.
        files.loadFiles(files.listFiles(new File(root, "Music")), new File(root, "Music"), false);
        // "  ZU " matches Zulu.mp3, so surrounding spaces are ignored and case does not matter.
        files.setFilter("  ZU ");
        assertEquals(Arrays.asList("Zulu.mp3"), shown);
        // An empty filter brings back all three Music entries.
        files.setFilter("");
        assertEquals(3, shown.size());
        // below the root, back goes up; at the root it is the host's
        assertFalse(files.hasParent());
        files.loadFiles(files.listFiles(null), null, true);
        assertTrue(files.hasParent());
    }

    /**
     * The dialog is measured at most the display's width and at its natural height. Math.max(1, …)
     * keeps createBitmap from getting a zero size, which it rejects.
     */
    static void saveDialog(android.app.Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        int w = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
