/*
 * Drives the app's output-folder screen under Robolectric, from launch through the welcome and
 * main screens, and checks what a user sees and what lands on disk and in the app's repository.
 * Each run first writes three WAV outputs through the app's own output handler, enters them in a
 * test media store provider and the outputs table, then works through tabs, details, rename, the
 * seen mark, deletion through the system's grant screen, sharing and cancelling background
 * renders. The helpers poll the paused main looper while background threads load lists or render,
 * and read rows by laying out the list by hand. Teardown cancels the editor, destroys every screen
 * kept in opened, drops this run's repository rows and rethrows any crash caught on another
 * thread.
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
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.library.MediaStoreProvider;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.dialog2.CancelTaskDialog;
import app.dialog2.DeleteDialog;
import app.dialog2.DetailsDialog;
import app.dialog2.ItemMoreDialog;
import app.dialog2.RenameDialog;
import app.fragment.OutputFolderFragment;
import app.output.OutputFileHandler;
import data.AudioRepository2;
import ringtone.audio.AudioEditor;
import tool.music.ringtonemaker.R;

/** Job 9: the output folder: both tabs, rename, delete, share, details, and cancelling a render still under way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class OutputFilesJobTest {
    /**
     * Filled by the default uncaught-exception handler from whatever thread fails, and read in
     * noCrash on the test thread, so it needs a thread-safe list.
     */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /** Screens this test opened: closed at its end, so their lists leave the app's static player and render queue. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Files made in setUp, kept so tests can check their existence, length and path after renames
     * and deletes.
     */
    private File clip1;
    private File clip2;
    private File recording;

    @Before
    public void setUp() throws Exception {
        crashes.clear();
        // Without this a failure on a loader or render thread would not fail the test; noCrash
        // turns the first caught one into an AssertionError.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Media store calls made by the app and by makeOutput reach MediaStoreProvider, whose
        // recorded deleteRequest the delete tests read back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        // as on a device, the public folders lie in the external storage root (the FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Registers the storage root as an external dir, so paths under it count as external
        // storage.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // All-files access is left at its default, not allowed, so deletion takes the
        // scoped-storage route through the system's confirmation.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_DEFAULT);
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();

        // earlier jobs' outputs: a clip saved by the trim screen, a merge and one recording
        String cutter = android.support.v4.media.session.AppHelpers.cutterFolder();
        // clip1 (3 s, trim) and clip2 (2 s, merge) belong on the audio tab and Record_1 (4 s,
        // recording) on the recording tab; the durations fix their file sizes and the list order.
        clip1 = makeOutput(cutter, "clip1", 3000, AudioRepository2.TYPE_TRIM);
        clip2 = makeOutput(cutter, "clip2", 2000, AudioRepository2.TYPE_MERGE);
        recording = makeOutput(cutter, "Record_1", 4000, AudioRepository2.TYPE_RECORD);
    }

    /**
     * Order matters: the editor is cancelled and the looper drained before screens are destroyed,
     * and crashes are rethrown last so the repository is cleaned even when one is found.
     */
    @After
    public void noCrash() {
        AudioEditor.getInstance().cancel();
        idle();
        // A copy is walked so that opened is already empty whatever destroying a screen does.
        List<ActivityController<?>> screens = new ArrayList<>(opened);
        opened.clear();
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
        // the outputs table belongs to the app's static repository, which outlives a test: this test's rows go
        forget(new File(android.support.v4.media.session.AppHelpers.rootFolder()));
        // Any rows still listed as pending, such as jobs queued by renderInBackground, are deleted
        // too.
        for (Audio audio : AudioRepository2.getInstance().getPendingOutputs()) {
            AudioRepository2.getInstance().delete(audio);
        }
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /**
     * An output as the saving screens leave it: written through the app's OutputFileHandler, entered in the
     * media store (whose id the audio takes), then stored in the outputs table.
     */
    static File makeOutput(String folder, String name, int millis, int type) throws Exception {
        // known true: the stored row takes the media store's id.
        return makeOutput(folder, name, millis, type, true);
    }

    /** known false: the stored row keeps id -1, as when the media store took no entry, and the file is found by its path. */
    static File makeOutput(String folder, String name, int millis, int type, boolean known) throws Exception {
        Audio audio = new Audio();
        // The id stays -1 until the media store entry exists; it is set just before the row is
        // stored.
        audio.setId(-1);
        audio.setTitle(name);
        audio.setName(name);
        audio.setDisplayName(name + ".wav");
        audio.setPath(folder + name + ".wav");
        audio.setExtension("wav");
        audio.setFolder(folder);
        audio.setArtist("RingtoneMaker");
        audio.setAlbum("RingtoneMaker");
        audio.setType(type);
        audio.setDuration(millis);
        audio.setDateAdded(System.currentTimeMillis());
        // Mono 16-bit PCM at 8000 Hz, two bytes a sample: 3000 ms gives 24000 samples, so 48000
        // data bytes plus the 44-byte header make the 48044 the rename and share tests expect.
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The standard RIFF/WAVE header: chunk size 36 + data bytes, a 16-byte fmt chunk with
        // format 1 (PCM), one channel, the rate, byte rate rate*2, block align 2 and 16 bits, then
        // the data chunk and its length.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        // Fills the data with a 440 Hz sine at amplitude 8000, so the clip is real audio the
        // editor can decode and merge.
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        // The file is written and finished through the same handler the app uses, so it lands
        // where and as the app would place it; its path is read back from the audio afterwards.
        OutputFileHandler handler = android.support.v4.media.session.AppHelpers.outputFile(audio, null);
        try (OutputStream out = handler.openOutput(RuntimeEnvironment.getApplication())) {
            out.write(b.array());
        }
        handler.finish(RuntimeEnvironment.getApplication(), null, true);
        File file = new File(audio.getPath());
        // The media store entry gives the content uri whose last segment becomes the audio's id.
        Uri uri = MediaStoreProvider.add(file, name, null, millis, System.currentTimeMillis() / 1000);
        audio.setId(known ? (int) ContentUris.parseId(uri) : -1);
        AudioRepository2.getInstance().insert(audio);
        // files made one after another get distinct times, newest first in the list
        file.setLastModified(System.currentTimeMillis() - 60000 + millis);
        return file;
    }

    /**
     * Deletes only repository rows, matched by absolute path, not files; a missing folder lists as
     * null and is treated as empty.
     */
    static void forget(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                forget(file);
            } else {
                Audio audio = new Audio();
                audio.setPath(file.getAbsolutePath());
                AudioRepository2.getInstance().delete(audio);
            }
        }
    }

    /**
     * Runs every main-looper task already due, without moving the looper's clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round moves the main looper's clock 100 ms, checks the condition, then sleeps 10 ms of
     * real time so background threads can advance; the deadline is in real time, and a timeout
     * returns false, leaving the failure to the caller's assertion.
     */
    static boolean await(BooleanSupplier done, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    static Intent nextStarted(Activity activity, long seconds) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it found; the result is null if nothing
        // started within the time.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    static MainActivity startMain() throws Exception {
        // The launcher intent goes to the welcome screen, which is given up to 20 s to start the
        // main screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent main = nextStarted(welcome, 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** The output tile of the main screen; the tiles refuse a tap within 500 ms of the last one (a static time). */
    static AudioOutputActivity openOutputs(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.output_folder_view));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioOutputActivity.class.getName(), intent.getComponent().getClassName());
        // Kept in opened so noCrash destroys the screen and its lists leave the static player and
        // render queue.
        ActivityController<AudioOutputActivity> controller = Robolectric.buildActivity(AudioOutputActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    static RecyclerView list(AudioOutputActivity outputs) {
        // The current fragment's root view is the RecyclerView itself.
        return (RecyclerView) outputs.getCurrentFragment().getView();
    }

    /** The names shown by the current tab's rows, top to bottom. */
    static List<String> names(AudioOutputActivity outputs) throws InterruptedException {
        idle();
        RecyclerView list = list(outputs);
        // 822 px is 411 dp at xhdpi (2 px per dp), matching the configured screen; an explicit
        // measure and layout makes the list bind its rows without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 822, 1600);
        // With every item laid out, child index equals adapter position, which row and the render
        // test rely on.
        assertEquals("every row is laid out", list.getAdapter().getItemCount(), list.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_text_name)).getText().toString());
        }
        return names;
    }

    /** Waits for the list's reload in the background to show the names. */
    static void assertNames(AudioOutputActivity outputs, List<String> expected) throws InterruptedException {
        // The last list seen is kept so the final assertEquals reports it; await's own result is
        // ignored here.
        List<String>[] shown = new List[1];
        await(() -> {
            try {
                return expected.equals(shown[0] = names(outputs));
            } catch (InterruptedException e) {
                return false;
            }
        }, 10);
        assertEquals(expected, shown[0]);
    }

    /**
     * Waits up to 10 s for the name, then asserts it is present and returns the child at its
     * position.
     */
    static View row(AudioOutputActivity outputs, String name) throws InterruptedException {
        // the list loads in the background
        await(() -> {
            try {
                return names(outputs).contains(name);
            } catch (InterruptedException e) {
                return false;
            }
        }, 10);
        List<String> names = names(outputs);
        int index = names.indexOf(name);
        assertTrue(name + " is listed in " + names, index >= 0);
        return list(outputs).getChildAt(index);
    }

    /**
     * Turns a missing row into false instead of a failure, so it can sit inside await; each call
     * may itself wait up to 10 s for the row.
     */
    static boolean shows(AudioOutputActivity outputs, String name, int id) {
        try {
            return row(outputs, name).findViewById(id).getVisibility() == View.VISIBLE;
        } catch (InterruptedException | AssertionError e) {
            return false;
        }
    }

    /**
     * Drains the looper first so a dialog shown by the last click is attached; returns the first
     * fragment of the type, or null.
     */
    static <T extends Fragment> T shown(AudioOutputActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given one, used to
     * find a dialog's OK button by its label.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tiles, row menus and delete refuse a tap within 500 ms of the last one: a user's tap comes later. */
    static void tap(View view) {
        // 600 ms clears the 500 ms window; the idle after the click lets dialogs and started
        // activities settle.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
        idle();
    }

    /**
     * Runs a toolbar item as a tap would, after clearing the same 500 ms tap guard.
     */
    static void menu(AudioOutputActivity outputs, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        ((Toolbar) outputs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void saveScreen(Activity activity, String name) throws Exception {
        saveView(activity.getWindow().getDecorView(), activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels, name);
    }

    static void saveView(View view, int w, int h, String name) throws Exception {
        // Height AT_MOST lets a dialog take its own height; the bitmap is at least 1 px tall
        // because a zero height cannot be made into a bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, w, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pictures go under target/screens, relative to the working directory, for looking at by
        // eye; nothing compares them.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsListClipsAndRecordingsAndDetailsShowPathSizeAndLength() throws Exception {
        MainActivity main = startMain();
        AudioOutputActivity outputs = openOutputs(main);
        // clip1 lies above clip2 because of its later modification time; Record_1 is absent, as a
        // recording belongs on the other tab.
        assertNames(outputs, List.of("clip1", "clip2"));
        View row = row(outputs, "clip1");
        // 3000 ms shows as 00:03; the size column shows the output's kind, Audio for a trim and
        // Merged for a merge.
        assertEquals("00:03", text(row, R.id.list_item_time));
        assertEquals("Audio", text(row, R.id.list_item_text_size));
        assertEquals("Merged", text(row(outputs, "clip2"), R.id.list_item_text_size));
        saveScreen(outputs, "output-audio-tab");

        com.google.android.material.tabs.TabLayout tabs = outputs.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).view.performClick();
        idle();
        assertNames(outputs, List.of("Record_1"));
        assertEquals("00:04", text(row(outputs, "Record_1"), R.id.list_item_time));
        assertEquals("Recording", text(row(outputs, "Record_1"), R.id.list_item_text_size));
        saveScreen(outputs, "output-record-tab");

        tap(row(outputs, "Record_1").findViewById(R.id.list_item_more));
        ItemMoreDialog more = shown(outputs, ItemMoreDialog.class);
        assertNotNull("the row's menu opens", more);
        saveView(more.getDialog().getWindow().getDecorView(), 822, 1600, "output-item-menu");
        more.getView().findViewById(R.id.menu_item_details).performClick();
        DetailsDialog details = shown(outputs, DetailsDialog.class);
        View view = details.getView();
        saveView(details.getDialog().getWindow().getDecorView(), 822, 1600, "output-details");
        assertEquals(recording.getAbsolutePath(), text(view.findViewById(R.id.item_path), R.id.content));
        assertEquals(android.text.format.Formatter.formatFileSize(outputs, recording.length()), text(view.findViewById(R.id.item_size), R.id.content));
        // 4000 ms gives 32000 samples, 64000 bytes plus the 44-byte header.
        assertEquals(64044, recording.length());
        assertEquals("00:04", text(view.findViewById(R.id.item_time), R.id.content));
        assertEquals("Record_1.wav", text(view.findViewById(R.id.item_title), R.id.content));

        // the preview's output menu opens the screen on the tab of its audio (outType 1 for a recording)
        Intent fromPreview = new Intent(main, AudioOutputActivity.class).putExtra("outType", 1);
        ActivityController<AudioOutputActivity> controller = Robolectric.buildActivity(AudioOutputActivity.class, fromPreview).setup();
        opened.add(controller);
        AudioOutputActivity records = controller.get();
        assertNames(records, List.of("Record_1"));
    }

    @Test
    public void renameFromTheRowMenuRenamesTheFileAndRefusesAnEmptyOrTakenName() throws Exception {
        AudioOutputActivity outputs = openOutputs(startMain());
        tap(row(outputs, "clip1").findViewById(R.id.list_item_more));
        shown(outputs, ItemMoreDialog.class).getView().findViewById(R.id.menu_item_rename).performClick();
        RenameDialog rename = shown(outputs, RenameDialog.class);
        EditText edit = rename.getView().findViewWithTag("dialogEditText");
        // The dialog starts with the current title, without the extension.
        assertEquals("clip1", edit.getText().toString());
        View ok = findByText(rename.getView(), outputs.getString(R.string.ok));

        // An empty name and a name already used each give a toast and leave the dialog open and
        // the file in place.
        edit.setText("");
        ok.performClick();
        assertEquals(outputs.getString(R.string.filename_null), ShadowToast.getTextOfLatestToast());
        edit.setText("clip2");
        ok.performClick();
        assertEquals(outputs.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.getDialog().isShowing());
        assertTrue(clip1.exists());

        edit.setText("bell");
        ok.performClick();
        // The renamed file keeps its .wav extension and its 48044 bytes, and its repository row
        // takes the new title.
        File renamed = new File(clip1.getParentFile(), "bell.wav");
        assertTrue("the file is renamed", await(() -> renamed.exists() && !clip1.exists(), 10));
        assertNames(outputs, List.of("bell", "clip2"));
        assertEquals(48044, renamed.length());
        assertEquals("bell", AudioRepository2.getInstance().findByPath(renamed.getAbsolutePath()).getTitle());
    }

    @Test
    public void touchingANewClipSavesItAsSeenSoTheMainScreenStopsCountingIt() throws Exception {
        AudioOutputActivity outputs = openOutputs(startMain());
        // clip1 counts as new while the repository's audio list still holds it.
        BooleanSupplier clip1IsNew = () -> AudioRepository2.getInstance().getAudioList().stream().anyMatch(a -> "clip1".equals(a.getTitle()));
        assertTrue(clip1IsNew.getAsBoolean());
        tap(row(outputs, "clip1").findViewById(R.id.list_item_more));
        // Only opening the row's menu is needed; the mark is saved in the background, hence the
        // wait.
        assertTrue("the seen mark is saved", await(() -> !clip1IsNew.getAsBoolean(), 10));
    }

    @Test
    public void renamingOneOfTwoClipsWithoutAMediaIdLeavesTheOtherAlone() throws Exception {
        String cutter = android.support.v4.media.session.AppHelpers.cutterFolder();
        // Both clips keep id -1, so the rename cannot go by media id and must pick its row by
        // path; clip4 must keep both its file and its title.
        File clip3 = makeOutput(cutter, "clip3", 1000, AudioRepository2.TYPE_TRIM, false);
        File clip4 = makeOutput(cutter, "clip4", 1500, AudioRepository2.TYPE_TRIM, false);
        AudioOutputActivity outputs = openOutputs(startMain());
        tap(row(outputs, "clip3").findViewById(R.id.list_item_more));
        tap(shown(outputs, ItemMoreDialog.class).getView().findViewById(R.id.menu_item_rename));
        RenameDialog rename = shown(outputs, RenameDialog.class);
        ((EditText) rename.getView().findViewWithTag("dialogEditText")).setText("tone");
        findByText(rename.getView(), outputs.getString(R.string.ok)).performClick();
        File renamed = new File(clip3.getParentFile(), "tone.wav");
        assertTrue("the file is renamed", await(() -> renamed.exists() && !clip3.exists(), 10));
        assertTrue(clip4.exists());
        assertEquals("clip4", AudioRepository2.getInstance().findByPath(clip4.getAbsolutePath()).getTitle());
        // Newest first: clip1 at now−57000, clip2 −58000, clip4 −58500 and clip3 −59000, so tone
        // stands where clip3 stood, last.
        assertNames(outputs, List.of("clip1", "clip2", "clip4", "tone"));
    }

    @Test
    public void deletingTwoSelectedFilesRemovesThemFromDiskAndList() throws Exception {
        AudioOutputActivity outputs = openOutputs(startMain());
        // The select item turns on selection mode; each row tap then toggles that row, and the
        // title counts the checked rows.
        menu(outputs, R.id.menu_select);
        assertTrue(outputs.isSelectMode());
        row(outputs, "clip1").findViewById(R.id.music_item).performClick();
        row(outputs, "clip2").findViewById(R.id.music_item).performClick();
        assertEquals("2 " + outputs.getString(R.string.selectd), ((Toolbar) outputs.findViewById(R.id.toolbar)).getTitle().toString());
        saveScreen(outputs, "output-selected");

        menu(outputs, R.id.menu_delete);
        DeleteDialog confirm = shown(outputs, DeleteDialog.class);
        assertEquals(outputs.getString(R.string.confirm_deletes), text(confirm.getView(), R.id.message));
        saveView(confirm.getDialog().getWindow().getDecorView(), 822, 1600, "output-delete");
        // Confirming starts the file task, which goes through the grant screen rather than
        // deleting at once.
        confirm.getView().findViewById(R.id.dialog_button_ok).performClick();

        // under scoped storage the file task asks the system, through its grant screen, to delete the entries
        Intent grant = nextStarted(outputs, 10);
        assertEquals(com.prisario.file.dialog.ActivityScopeAccredit.class.getName(), grant.getComponent().getClassName());
        com.prisario.file.dialog.ActivityScopeAccredit accredit = Robolectric.buildActivity(
                com.prisario.file.dialog.ActivityScopeAccredit.class, grant).setup().get();
        // The grant screen asks for the system's confirmation through an intent sender.
        assertNotNull("the system's confirmation is asked for", shadowOf(accredit).getLastIntentSenderRequest());
        // The expected request holds the media uris of clip1 and clip2, in that order, built from
        // their repository ids.
        List<Uri> entries = new ArrayList<>();
        for (File file : new File[]{clip1, clip2}) {
            entries.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    AudioRepository2.getInstance().findByPath(file.getAbsolutePath()).getId()));
        }
        assertEquals(entries, MediaStoreProvider.deleteRequest);
        // the user allows it: the system deletes the entries and their files, and answers OK
        for (Uri uri : MediaStoreProvider.deleteRequest) {
            outputs.getContentResolver().delete(uri, null, null);
        }
        shadowOf(accredit).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(accredit.isFinishing());

        assertTrue("both files are deleted", await(() -> !clip1.exists() && !clip2.exists(), 10));
        assertTrue(await(() -> outputs.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()), 5));
        assertNames(outputs, List.of());
        assertNull(AudioRepository2.getInstance().findByPath(clip1.getAbsolutePath()));
        assertTrue("the recording stays", recording.exists());
        // Selection mode stays on after the delete, with nothing selected.
        assertEquals("0 " + outputs.getString(R.string.selectd), ((Toolbar) outputs.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aRotationWhileTheSystemAsksKeepsTheDeleteWaitingForTheAnswer() throws Exception {
        AudioOutputActivity outputs = openOutputs(startMain());
        menu(outputs, R.id.menu_select);
        row(outputs, "clip1").findViewById(R.id.music_item).performClick();
        menu(outputs, R.id.menu_delete);
        shown(outputs, DeleteDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        org.robolectric.android.controller.ActivityController<com.prisario.file.dialog.ActivityScopeAccredit> grant =
                Robolectric.buildActivity(com.prisario.file.dialog.ActivityScopeAccredit.class, nextStarted(outputs, 10)).setup();
        // the device turns while the system's confirmation is shown; the answer reaches the new screen
        grant.recreate();
        for (Uri uri : MediaStoreProvider.deleteRequest) {
            outputs.getContentResolver().delete(uri, null, null);
        }
        shadowOf(grant.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertTrue("the file is deleted", await(() -> !clip1.exists(), 10));
        assertTrue(await(() -> outputs.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()), 5));
        // Only clip1 was selected, so clip2 stays listed.
        assertNames(outputs, List.of("clip2"));
    }

    @Test
    public void shareSendsTheContentUrisOfTheSelectedFilesOrOfOneRow() throws Exception {
        AudioOutputActivity outputs = openOutputs(startMain());
        menu(outputs, R.id.menu_select);
        // the selection menu's select item checks every row
        menu(outputs, R.id.menu_select);
        assertEquals("2 " + outputs.getString(R.string.selectd), ((Toolbar) outputs.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(row(outputs, "clip2").findViewById(R.id.list_item_checkbox).isSelected());
        menu(outputs, R.id.menu_share);
        // The share opens a chooser wrapping a send intent with the files' FileProvider uris.
        Intent chooser = shadowOf(outputs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("audio/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        List<String> shared = new ArrayList<>();
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals(outputs.getString(R.string.file_provider_name), uri.getAuthority());
            // Querying each FileProvider uri gives its display name and size, tying the uri to the
            // file it shares.
            try (Cursor c = outputs.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(c.moveToFirst());
                shared.add(c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) + " " + c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
        }
        // clip2's 2000 ms make 16000 samples, 32000 bytes plus the 44-byte header.
        assertEquals(List.of("clip1.wav 48044", "clip2.wav 32044"), shared);

        // one row: its menu's share sends that file alone
        outputs.onBackPressed();
        idle();
        assertFalse(outputs.isSelectMode());
        tap(row(outputs, "clip2").findViewById(R.id.list_item_more));
        shown(outputs, ItemMoreDialog.class).getView().findViewById(R.id.menu_item_share).performClick();
        // A single row sends one uri with ACTION_SEND rather than a list.
        send = shadowOf(outputs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (Cursor c = outputs.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("clip2.wav", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }

    /** A merge screen queues its render, then the user sends it to the background (as AudioMergeActivity2 leads there). */
    static void renderInBackground(MainActivity main, String name, File source, int times) {
        Intent intent = new Intent(main, AudioRenderActivity.class);
        // The same file is listed times times, so the merge's length grows with it: 200 copies of
        // the 3 s clip1 make a render long enough to still be running while the test looks.
        ArrayList<AudioSource> sources = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            sources.add(new AudioSource(source.getPath(), 1f));
        }
        intent.putExtra("type", 1);
        intent.putExtra("audioSourceList", sources);
        intent.putExtra("fileName", name);
        // Kept in opened so teardown destroys the render screen too.
        ActivityController<AudioRenderActivity> controller = Robolectric.buildActivity(AudioRenderActivity.class, intent).setup();
        opened.add(controller);
        AudioRenderActivity render = controller.get();
        // The background button leaves the job to the editor's queue instead of waiting on this
        // screen.
        render.findViewById(R.id.doInBackground).performClick();
        idle();
    }

    @Test
    public void aRenderStillUnderWayShowsInTheListAndIsCancelledFromItsRow() throws Exception {
        MainActivity main = startMain();
        // long is queued first and runs; next waits behind it.
        renderInBackground(main, "long", clip1, 200);
        renderInBackground(main, "next", clip2, 2);
        File merger = new File(android.support.v4.media.session.AppHelpers.mergerFolder());
        // back from the list to the main screen leaves both jobs to go on
        openOutputs(main).onBackPressed();
        Thread.sleep(500);
        idle();
        AudioOutputActivity outputs = openOutputs(main);
        // Waits up to 20 s for the editor's current audio to report state 2.
        assertTrue("the render is under way", await(() -> AudioEditor.getInstance().getCurrentAudio() != null
                && AudioEditor.getInstance().getCurrentAudio().getState() == 2, 20));
        // Jobs are listed above the files, the waiting next above the running long.
        assertNames(outputs, List.of("next", "long", "clip1", "clip2"));
        // rows are rebound as the list reloads and the render reports: each look is taken afresh
        assertTrue("the waiting job shows its wait text", await(() -> shows(outputs, "next", R.id.waitText), 10));
        assertFalse(shows(outputs, "next", R.id.list_item_more));
        assertTrue("the running job shows its progress", await(() -> shows(outputs, "long", R.id.seekLayout)
                && shows(outputs, "long", R.id.list_item_close), 10));
        assertTrue("its progress counts up", await(() -> {
            // Child 1 is long, the second row in the order asserted above; the percentage must
            // move past 0 %.
            String p = text(list(outputs).getChildAt(1), R.id.progressText);
            return p.endsWith(" %") && !p.equals("0 %");
        }, 20));
        View waiting = row(outputs, "next");
        saveScreen(outputs, "output-rendering");

        // the waiting job: its row's close button, then OK
        waiting.findViewById(R.id.list_item_close).performClick();
        CancelTaskDialog cancel = shown(outputs, CancelTaskDialog.class);
        saveView(cancel.getDialog().getWindow().getDecorView(), 822, 1600, "output-cancel");
        cancel.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertNames(outputs, List.of("long", "clip1", "clip2"));
        // Cancelling the waiting job removes its row from the list and leaves no repository row
        // for its output path.
        assertNull(AudioRepository2.getInstance().findByPath(merger + "/next.mp3"));

        // the running job: stopped by its processor, its part file removed
        row(outputs, "long").findViewById(R.id.list_item_close).performClick();
        shown(outputs, CancelTaskDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        assertTrue("the render stops", await(() -> !AudioEditor.getInstance().isBusy(), 20));
        idle();
        assertNames(outputs, List.of("clip1", "clip2"));
        assertFalse(new File(merger, "long.mp3").exists());
        assertFalse(new File(merger, "next.mp3").exists());
        assertNull(AudioRepository2.getInstance().findByPath(merger + "/long.mp3"));
    }
}
