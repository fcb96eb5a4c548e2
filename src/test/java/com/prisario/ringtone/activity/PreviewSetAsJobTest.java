/*
 * Drives the app under Robolectric to check previewing an audio file, setting it as call ringtone,
 * notification, alarm or music, renaming it, and sharing it or opening it with another app. setUp
 * installs a fake media store provider and grants the media and notification permissions. It also
 * leaves the write-settings and all-files app ops unset and empties FileProvider's static root
 * cache, so each test starts from the same state. Tests create WAV files with makeWav, which
 * registers each one with the provider and the MediaPlayer shadow. They reach the screens through
 * openPreview, or through openLibrary and then openItemMenu. They read results back through
 * RingtoneManager's defaults (defaultUri) and the media store's flag columns (flag). A default
 * handler collects crashes on other threads, and noCrash rethrows them after each test.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.OutputFilesJobTest.await;
import static com.prisario.ringtone.activity.OutputFilesJobTest.findByText;
import static com.prisario.ringtone.activity.OutputFilesJobTest.idle;
import static com.prisario.ringtone.activity.OutputFilesJobTest.nextStarted;
import static com.prisario.ringtone.activity.OutputFilesJobTest.saveScreen;
import static com.prisario.ringtone.activity.OutputFilesJobTest.saveView;
import static com.prisario.ringtone.activity.OutputFilesJobTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import data.AudioRepository2;
import tool.music.ringtonemaker.R;

/** Job 2: preview a result and set it as call ringtone, notification or alarm; rename and share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class PreviewSetAsJobTest {
    /**
     * Static and copy-on-write because the uncaught-exception handler set in setUp may add to it
     * from any thread while noCrash reads it on the test thread.
     */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Emptied first because the list is static and would otherwise carry an earlier test's
        // failures into this test's noCrash.
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Registers MediaStoreProvider under the MediaStore authority, so the app's queries and
        // the entries made by makeWav share one store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        // Each test starts without the grant, so setting a default first opens the system settings
        // screen; tests call allowWriteSettings(true) when they need the grant.
        allowWriteSettings(false);
        // as on a device, the public folders lie in the external storage root (the FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // scoped storage as for this app on a device: no all-files access
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_DEFAULT);
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders
        try {
            // Reads the private static field named sCache by reflection; if the lookup fails,
            // setup fails with an AssertionError instead of running against stale roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void noCrash() {
        // Throws on the first collected crash, with that crash as the cause; an empty list lets
        // the test pass.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /** A sine WAV of the given length in the music folder, entered in the media provider as the scanner would. */
    static File makeWav(String title, int millis) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Made");
        dir.mkdirs();
        File file = new File(dir, title + ".wav");
        // Eight thousand samples per second, mono, 16-bit, so the data holds 2 bytes per sample.
        int rate = 8000;
        // For 3000 ms this gives 8000 * 3000 / 1000 = 24000 samples; rate * millis stays within
        // int range only up to 268435 ms.
        int samples = rate * millis / 1000;
        // A 44-byte RIFF header plus the data, little-endian as WAV requires: 3000 ms gives 44 +
        // 48000 = 48044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the RIFF size (36 plus the data bytes, i.e. file length minus
        // 8), the WAVE tag and fmt chunk tag, fmt size 16, PCM format 1, one channel, the rate,
        // byte rate rate*2, block align 2, 16 bits per sample, then the data chunk tag and its
        // byte count.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000, well below the 16-bit limit, so no sample clips.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // Enters the file in the fake media store so AudioRepository2.findByPath and the library
        // list can find it; the last argument is the current time in whole seconds.
        MediaStoreProvider.add(file, title, null, millis, System.currentTimeMillis() / 1000);
        // The MediaPlayer shadow does not decode files, so the duration it reports for this path
        // is registered here; openPreview waits for the player to show that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /** The "modify system settings" switch of the app's settings screen. */
    static void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // true sets MODE_ALLOWED; false puts the op back to MODE_DEFAULT, the state setUp leaves
        // it in.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** Opens the preview the way the saving screens do (AudioPreviewActivity.start) and waits for its player. */
    static ActivityController<AudioPreviewActivity> openPreview(Activity from, Audio audio) throws Exception {
        // Under Robolectric the start is only recorded on from; the preview activity is built from
        // that recorded intent below.
        AudioPreviewActivity.start(from, audio);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioPreviewActivity> controller = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup();
        TextView info = controller.get().findViewById(R.id.info);
        // The info text begins with the duration as minutes and seconds, e.g. "00:03" for 3000 ms;
        // the "00:0" prefix holds only for files shorter than ten seconds.
        assertTrue("the player loads the file", await(() -> info.getText().toString().startsWith("00:0" + audio.getDuration() / 1000), 10));
        return controller;
    }


    /**
     * Runs pending main-looper work first so that a fragment added by a click just made is
     * committed. It then returns the first fragment of the given class, or null if there is none.
     */
    static <T extends androidx.fragment.app.Fragment> T shownFragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        idle();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The library: the cutter tile's list of the device's audio. */
    static ActivityController<AudioSelectActivity> openLibrary(MainActivity main) {
        // The first tap may be swallowed by the tiles' click gate; the branch below handles that
        // case.
        main.findViewById(R.id.cutter_view).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            // the tiles refuse a tap within 500 ms of the last one, a static time that outlives a test:
            // tap again a little later
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            main.findViewById(R.id.cutter_view).performClick();
            idle();
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AudioSelectActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the library through create, start and resume, so its list can load.
        return Robolectric.buildActivity(AudioSelectActivity.class, intent).setup();
    }

    /** Taps the more button of the library row titled title; returns the item menu's view. */
    static View openItemMenu(AudioSelectActivity library, String title) throws Exception {
        // A one-element array lets the await lambda hand back the view it found, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        assertTrue("the library lists " + title, await(() -> (found[0] = findByText(library.getWindow().getDecorView(), title)) != null, 10));
        View row = found[0];
        // Climbs from the title text to the RecyclerView's direct child, the row that also holds
        // the more button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        // The item menu is a fragment; its view is returned so callers can click its entries by
        // id.
        return shownFragment(library, app.dialog2.ItemMoreDialog.class).getView();
    }

    static Uri entry(Audio audio) {
        // The URI the app is expected to store as a default: the audio's media id appended to the
        // external audio content URI.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
    }

    static Uri defaultUri(int type) {
        // Reads the current default for a RingtoneManager type from settings; the tests expect
        // null for any type that nothing has set yet.
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    static int flag(Audio audio, String column) {
        // Reads one integer column of the audio's row, such as IS_RINGTONE, where 1 means set and
        // 0 means not set; fails if the row is missing.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(entry(audio), new String[]{column}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void previewSetsCallRingtoneThenNotificationAndAlarmAndShares() throws Exception {
        // Two files with different lengths, so the second file's notification and alarm can be
        // told apart from the first file's ringtone, and openPreview can wait for "00:03" and
        // "00:02".
        File first = makeWav("first", 3000);
        File second = makeWav("second", 2000);
        MainActivity main = startMain();
        // After startMain the repository has the provider's rows, so each file can be looked up by
        // its path.
        Audio a = AudioRepository2.getInstance().findByPath(first.getAbsolutePath());
        Audio b = AudioRepository2.getInstance().findByPath(second.getAbsolutePath());

        // call ringtone without the settings grant: the settings screen, then back with the grant
        ActivityController<AudioPreviewActivity> preview = openPreview(main, a);
        saveScreen(preview.get(), "preview");
        assertEquals("first.wav", ((TextView) preview.get().findViewById(R.id.title)).getText().toString());
        // Without the grant, the click opens this package's write-settings screen instead of
        // setting anything, as the null default below confirms.
        preview.get().findViewById(R.id.set_call).performClick();
        Intent settings = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertNull(defaultUri(RingtoneManager.TYPE_RINGTONE));
        // Grants the setting, then brings the preview back through pause, stop, restart, start and
        // resume as on return from settings; the pending ringtone is then set and a success toast
        // shows.
        allowWriteSettings(true);
        preview.pause().stop().restart().start().resume();
        idle();
        assertEquals(entry(a), defaultUri(RingtoneManager.TYPE_RINGTONE));
        assertEquals(1, flag(a, MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(main.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        preview.pause().stop().destroy();

        // the other file as notification and alarm, now granted
        preview = openPreview(main, b);
        // Now granted, both clicks set their defaults at once, and the first file keeps the call
        // ringtone.
        preview.get().findViewById(R.id.set_notification).performClick();
        preview.get().findViewById(R.id.set_alarm).performClick();
        assertEquals(entry(b), defaultUri(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(entry(b), defaultUri(RingtoneManager.TYPE_ALARM));
        assertEquals(entry(a), defaultUri(RingtoneManager.TYPE_RINGTONE));
        assertEquals(1, flag(b, MediaStore.Audio.Media.IS_ALARM));

        // share: a chooser around SEND with the file's content uri
        preview.get().findViewById(R.id.set_share).performClick();
        Intent chooser = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(main.getString(R.string.file_provider_name), stream.getAuthority());
        // Queries the shared URI as a receiving app would; FileProvider answers name and size from
        // the file, which shows the URI points at second.wav.
        try (Cursor c = main.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("second.wav", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(second.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void typeDialogOffersTheFourTypesAndSetsTheChosenOne() throws Exception {
        File first = makeWav("first", 3000);
        MainActivity main = startMain();
        Audio a = AudioRepository2.getInstance().findByPath(first.getAbsolutePath());
        // Opens the library through the cutter tile; the grant is given before any type is set.
        AudioSelectActivity library = openLibrary(main).get();
        allowWriteSettings(true);

        View menu = openItemMenu(library, "first");
        saveView(menu.getRootView(), 822, 1600, "item_menu");
        // This menu entry opens the type dialog for the row's audio.
        menu.findViewById(R.id.menu_item_senior).performClick();
        app.dialog2.RingtoneTypeDialog dialog = shownFragment(library, app.dialog2.RingtoneTypeDialog.class);
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview);
        saveView(dialog.getDialog().getWindow().getDecorView(), 822, 1600, "type_dialog");
        // Expected row order: ringtone, notification, alarm, music; set_notifaction is the string
        // resource's name as it stands.
        int[] labels = {R.string.set_ringtone, R.string.set_notifaction, R.string.set_alarm, R.string.set_music};
        assertEquals(labels.length, list.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(library.getString(labels[i]), ((TextView) row.findViewById(R.id.title)).getText().toString());
            // The checkbox's selected state marks the chosen type; an audio with no flag set
            // starts with music, row 3, chosen.
            assertEquals("an audio set as nothing yet checks music", i == 3, row.findViewById(R.id.checkbox).isSelected());
        }
        // Choosing alarm moves the single selection: alarm on, music off.
        list.getChildAt(2).performClick();
        idle();
        assertTrue(list.getChildAt(2).findViewById(R.id.checkbox).isSelected());
        assertFalse(list.getChildAt(3).findViewById(R.id.checkbox).isSelected());
        // OK applies only the chosen type: the alarm default is set, and the ringtone and
        // notification defaults stay null.
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(entry(a), defaultUri(RingtoneManager.TYPE_ALARM));
        assertNull(defaultUri(RingtoneManager.TYPE_RINGTONE));
        assertNull(defaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // music needs no settings grant and changes no default
        allowWriteSettings(false);
        openItemMenu(library, "first").findViewById(R.id.menu_item_senior).performClick();
        dialog = shownFragment(library, app.dialog2.RingtoneTypeDialog.class);
        list = dialog.getView().findViewById(R.id.recyclerview);
        list.getChildAt(3).performClick();
        idle();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(1, flag(a, MediaStore.Audio.Media.IS_MUSIC));
        assertNull(defaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void itemMenuSetAsWaitsForTheSettingsGrantAndSetsOnlyItsType() throws Exception {
        File first = makeWav("first", 3000);
        MainActivity main = startMain();
        Audio a = AudioRepository2.getInstance().findByPath(first.getAbsolutePath());
        ActivityController<AudioSelectActivity> controller = openLibrary(main);
        AudioSelectActivity library = controller.get();
        // Parallel arrays: menu entry i should set default types[i] and flag columns[i].
        int[] entries = {R.id.menu_item_set_ringtone, R.id.menu_item_set_notifaction, R.id.menu_item_set_alarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] columns = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (int i = 0; i < entries.length; i++) {
            // refused: back from the settings screen without the grant, nothing is set, and nothing later
            openItemMenu(library, "first").findViewById(entries[i]).performClick();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(library).getNextStartedActivity().getAction());
            // The first return from settings comes without the grant, so the pending request must
            // be dropped.
            controller.pause().stop().restart().start().resume();
            // Granting later and returning again must not bring back the dropped request; the null
            // default and 0 flag check this.
            allowWriteSettings(true);
            controller.pause().stop().restart().start().resume();
            idle();
            assertNull(defaultUri(types[i]));
            assertEquals(0, flag(a, columns[i]));

            // granted: set at once, this type only
            openItemMenu(library, "first").findViewById(entries[i]).performClick();
            assertNull(shadowOf(library).getNextStartedActivity());
            assertEquals(entry(a), defaultUri(types[i]));
            assertEquals(1, flag(a, columns[i]));
            // Only later types are checked for null, because earlier passes have already set
            // theirs to this audio.
            for (int j = i + 1; j < types.length; j++) {
                assertNull(defaultUri(types[j]));
            }
            // Withdraws the grant so the next pass begins with the refused case.
            allowWriteSettings(false);
        }
    }

    @Test
    public void previewOfARecordingOpensWithRenamesAndShowsItsOutputTab() throws Exception {
        File recording = makeWav("record1", 2000);
        MainActivity main = startMain();
        // stored as RecordActivity.onRecordSaved stores a recording before it opens the preview
        Audio audio = AudioRepository2.getInstance().findByPath(recording.getAbsolutePath());
        // Marks the row as a recording, which makes the preview show the rename row and hide the
        // trim row.
        audio.setType(AudioRepository2.TYPE_RECORD);
        AudioRepository2.getInstance().addAudio(audio);
        ActivityController<AudioPreviewActivity> controller = openPreview(main, audio);
        AudioPreviewActivity preview = controller.get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rename_layout).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.trim_layout).getVisibility());
        saveScreen(preview, "preview_recording");

        preview.findViewById(R.id.open_with_image).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals(preview.getString(R.string.file_provider_name), view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        preview.findViewById(R.id.rename_image).performClick();
        app.dialog2.RenameDialog rename = shownFragment(preview, app.dialog2.RenameDialog.class);
        ((EditText) rename.getView().findViewWithTag("dialogEditText")).setText("ring1");
        findByText(rename.getView(), preview.getString(R.string.ok)).performClick();
        // Renaming keeps the folder and the .wav extension.
        File renamed = new File(recording.getParentFile(), "ring1.wav");
        TextView title = preview.findViewById(R.id.title);
        // The title updates asynchronously, so the test polls for it instead of reading it once.
        assertTrue("the page shows the new name", await(() -> "ring1.wav".equals(title.getText().toString()), 10));
        // The repository row follows the file: the new path keeps TYPE_RECORD, and the old path
        // finds nothing.
        assertEquals(AudioRepository2.TYPE_RECORD, AudioRepository2.getInstance().findByPath(renamed.getAbsolutePath()).getType());
        assertNull("the recording's row moved with its file", AudioRepository2.getInstance().findByPath(recording.getAbsolutePath()));

        ((androidx.appcompat.widget.Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_output, 0);
        Intent output = shadowOf(preview).getNextStartedActivity();
        assertEquals(AudioOutputActivity.class.getName(), output.getComponent().getClassName());
        assertEquals(1, output.getIntExtra("outType", 0));
    }
}
