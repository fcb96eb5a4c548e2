/*
 * Tests setting a contact's ringtone against an in-memory contacts provider and the media
 * provider, both registered in setUp, which also adds three contacts and two generated WAV files
 * and grants storage. Each test starts the app as a launcher tap and opens the contact list from
 * the main screen's tile. A contact is then either tapped to pick an audio in
 * RingtoneListActivity, whose result is fed back to the list, or an audio is chosen first from the
 * library's more menu and a contact tapped after it. Assertions read the stored ringtone straight
 * from the provider by contact id, and ids follow insert order. Further tests cover refused
 * contact permissions, search in the list, and a contact deleted while a choice is open.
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
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.CommonHelpers;
import com.prisario.ringtone.library.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.dialog2.ItemMoreDialog;
import model.ContactItem;
import tool.music.ringtonemaker.R;

/** Job 8: set a ringtone for a contact, from the contact tile of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class ContactRingtoneJobTest {
    /**
     * Granted in setUp, so the welcome screen routes to the main screen without asking.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Granted only by the tests that need the list; the refusal test leaves them out so the
     * contact screen has to ask.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * A contact's stored ringtone is compared with these strings: picking Bell must store the
     * first, and picking Chime the second.
     */
    private static final String BELL_URI = "content://media/external/audio/media/1";
    private static final String CHIME_URI = "content://media/external/audio/media/2";

    /**
     * An instance field; JUnit creates a new instance for each test, so every test starts with an
     * empty list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /** The device's contacts provider, with the columns the app reads and writes. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance; setUp registers the provider again for
         * each test, so contacts do not carry over.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // Only these four columns exist, so a query that projects any other column fails in
            // SQLite.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT, photo_thumb_uri TEXT)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            // A URI with more than one path segment, such as contacts/2, names a single row by its
            // last segment.
            boolean one = uri.getPathSegments().size() > 1;
            // contacts/2 with selection x gives "_id = 2 AND (x)", and with no selection just "_id
            // = 2"; the bare contacts URI passes the selection through unchanged. A last segment
            // that is not a number throws NumberFormatException.
            return one ? "_id = " + Long.parseLong(uri.getLastPathSegment()) + (selection == null ? "" : " AND (" + selection + ")") : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("contacts", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id from SQLiteDatabase.insert is appended, so the third contact inserted
            // into a fresh table comes back as contacts/3.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("contacts", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("contacts", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("contacts", where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Installed per test, so background crashes land in this instance's list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Registered under the real authorities, so the app's resolver calls for contacts and
        // media reach these providers.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // three contacts as the phone shows them; Zoe already rings with Chime
        addContact("Zoe Ward", CHIME_URI);
        addContact("李雷", null);
        addContact("112 Help", null);
        // two audio files on the device
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // Bell has 8000 samples and Chime 16000, one and two seconds at the header's 8000 Hz.
        MediaStoreProvider.add(writeWav(new File(music, "Bell.wav"), 8000), "Bell", "Test", 1000, 1_700_000_000L);
        MediaStoreProvider.add(writeWav(new File(music, "Chime.wav"), 16000), "Chime", "Test", 2000, 1_700_000_000L);
        // Storage and notifications are granted before any screen starts, so no test meets those
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void noCrash() {
        // The first recorded crash fails the test as the cause.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    private static void addContact(String name, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // A null ringtone is stored as SQL NULL, meaning the contact has no custom ringtone.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
        // Goes through the resolver, so it reaches ContactsProvider.insert.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** A mono 8 kHz 16-bit WAV of a 440 Hz tone. */
    static File writeWav(File file, int samples) throws Exception {
        // A 44-byte header plus two bytes for each 16-bit sample; 8000 samples give 16044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the file length minus 8. Then come a
        // 16-byte fmt chunk, PCM format 1, one channel, 8000 Hz, a byte rate of 8000 × 2 = 16000,
        // block align 2 and 16 bits, followed by the data size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz tone sampled at 8000 Hz with a peak of 8000, well inside the 16-bit range.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    static String ringtoneOf(long contactId) {
        // The single-row URI makes ContactsProvider.where select by id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)),
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            // A missing row fails the assertion here instead of returning null.
            assertTrue(c.moveToFirst());
            // Null when the column is NULL, which means no custom ringtone is set.
            return c.getString(0);
        }
    }

    /** Runs the main looper (and real time for the loading threads) until the condition holds. */
    static void await(Callable<Boolean> condition, long seconds) throws Exception {
        // A real-time deadline, because the loaders run on their own threads.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Throws on timeout, unlike AppStartTest.awaitNextStarted, which returns null.
        throw new AssertionError("timed out");
    }

    static MainActivity startMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, AppStartTest.launcherIntent()).setup().get();
        Intent main = AppStartTest.awaitNextStarted(welcome, 20);
        assertNotNull("the welcome screen routes on", main);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs what the main screen posted during setup before the caller touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The tiles ignore a tap within half a second of the last one, and that time is kept for the
     * process (here: across the tests of this class). Waits until the gate lets a tap through,
     * then a pause longer than the gate, then taps.
     */
    static void tapAfterPause(View view) {
        // Polls the gate while advancing the looper 100 ms per pass, so a gate time kept from an
        // earlier test can expire.
        while (!CommonHelpers.allowClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // 600 ms is longer than the half-second gate.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    static ContactsActivity openContacts(MainActivity main) {
        tapAfterPause(main.findViewById(R.id.contact_view));
        // Lets the click's work run so that the start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tile must start ContactsActivity; the screen is then built from that intent.
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    /** The row at the position, after the screen is laid out as the device would. */
    static View row(RecyclerView list, int position) {
        // The whole window is laid out, because the RecyclerView binds rows only during layout.
        View decor = list.getRootView();
        int w = list.getResources().getDisplayMetrics().widthPixels;
        int h = list.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        // A position that was not laid out has no holder, and this line then throws; inside an
        // await condition, that exception ends the wait.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void saveDialog(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        // At 822 px screen width the dialog is 822 × 9 / 10 = 739 px wide (integer division) and
        // at most 822 px high.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static android.graphics.Bitmap image(android.graphics.drawable.Drawable drawable) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(24, 24, android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 24, 24);
        // Drawing both drawables at one 24 by 24 size lets Bitmap.sameAs compare them by pixels
        // even though the instances differ.
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void contactTileListsContactsAndSetsTheirRingtones() throws Exception {
        // Granted before the app starts, so the contact screen does not ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        MainActivity main = startMain();
        ContactsActivity contacts = openContacts(main);
        // Waits for all three contacts to load off the main thread.
        await(() -> contacts.adapter.getItemCount() == 3, 10);

        // the code's order: by index letter (pinyin for Chinese names), "#" last
        List<String> names = new ArrayList<>();
        // Each entry is recorded as name/letter, so the string checks order and index letters
        // together.
        for (Object o : contacts.adapter.getFilteredContacts()) {
            names.add(((ContactItem) o).getName() + "/" + ((ContactItem) o).getLetter());
        }
        assertEquals("[李雷/L, Zoe Ward/Z, 112 Help/#]", names.toString());
        // Position 1 is the contact inserted first, which already rings with Chime; its default
        // label must be hidden.
        View zoe = row(contacts.recyclerView, 1);
        assertEquals("Chime", text(zoe, R.id.contact_item_music));
        assertEquals(View.GONE, zoe.findViewById(R.id.contact_item_music_1).getVisibility());
        // Position 0 is the second contact inserted (id 2); it shows the L header and the default
        // ringtone label.
        View li = row(contacts.recyclerView, 0);
        assertEquals("L", text(li, R.id.tv_catagory));
        assertEquals(contacts.getString(R.string.ringtone_default), text(li, R.id.contact_item_music_1));
        // The letter bar shows while no search is active.
        assertEquals(View.VISIBLE, contacts.slideBar.getVisibility());
        assertEquals(27, contacts.slideBar.getLetters().size());
        AppStartTest.saveScreen(contacts, "contacts_list");

        // a contact opens the ringtone picker; Bell is picked for 李雷
        li.performClick();
        // The tap starts the picker for a result; StartedForResult idles first so that the start
        // is recorded.
        StartedForResult picked = new StartedForResult(contacts);
        assertEquals(RingtoneListActivity.class.getName(), picked.intent.getComponent().getClassName());
        // The test expects this request code, and the result is later returned under the same
        // intent.
        assertEquals(1001, picked.requestCode);
        RingtoneListActivity picker = Robolectric.buildActivity(RingtoneListActivity.class, picked.intent).setup().get();
        // The list view is checked for null first, because the wait can begin before it exists.
        await(() -> picker.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) picker.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2, 10);
        // The picker's header names the contact that was tapped.
        assertEquals("李雷", ((TextView) picker.findViewById(R.id.current_contact_name)).getText().toString());
        RecyclerView audios = picker.findViewById(R.id.recyclerview);
        View bell = row(audios, 0);
        assertEquals("Bell", text(bell, R.id.ringtone_list_item_name));
        // the app has made nothing yet: no row is marked as just made; nothing plays: each row offers play
        android.graphics.Bitmap play = image(picker.getDrawable(R.drawable.vector_select_ringtone_play));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, row(audios, i).findViewById(R.id.contact_ringtone_maker).getVisibility());
            // Each row's play icon must match the play drawable pixel for pixel.
            assertTrue(play.sameAs(image(((android.widget.ImageView) row(audios, i).findViewById(R.id.contact_select_ringtone_play)).getDrawable())));
        }
        AppStartTest.saveScreen(picker, "contacts_ringtone_list");
        bell.performClick();
        // Runs the assignment and the toast before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.success_contact_ringtone, "李雷"), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // Id 2 is the contact at row 0, the one that was tapped.
        assertEquals(BELL_URI, ringtoneOf(2));
        // The test expects this result code, which is fed back to the list below.
        assertEquals(1009, shadowOf(picker).getResultCode());

        // back in the list, the row shows the new ringtone
        shadowOf(contacts).receiveResult(picked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the list handle the fed-back result before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again because rebinding can replace the view.
        li = row(contacts.recyclerView, 0);
        assertEquals("Bell", text(li, R.id.contact_item_music));
        assertEquals(View.GONE, li.findViewById(R.id.contact_item_music_1).getVisibility());
        AppStartTest.saveScreen(contacts, "contacts_list_after");

        // picking the contact's own ringtone again clears it back to the default
        li.performClick();
        // The picker intent now carries the contact's current ringtone.
        picked = new StartedForResult(contacts);
        assertEquals(BELL_URI, picked.intent.getStringExtra("key_contact_ringtone"));
        RingtoneListActivity picker2 = Robolectric.buildActivity(RingtoneListActivity.class, picked.intent).setup().get();
        RecyclerView audios2 = picker2.findViewById(R.id.recyclerview);
        await(() -> audios2.getAdapter().getItemCount() == 2, 10);
        // Row 0 is Bell, the contact's current ringtone, so the test expects it to be cleared
        // rather than set again.
        row(audios2, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The column is NULL again, so the contact has no custom ringtone.
        assertNull(ringtoneOf(2));
        assertEquals(picker2.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        shadowOf(contacts).receiveResult(picked.intent, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        li = row(contacts.recyclerView, 0);
        // The default label is back, and the ringtone text is empty.
        assertEquals(View.VISIBLE, li.findViewById(R.id.contact_item_music_1).getVisibility());
        assertEquals("", text(li, R.id.contact_item_music));

        // once the app has saved Chime as an output, the picker marks it as just made
        data.AudioRepository2.getInstance().insert(data.AudioRepository2.getInstance().findByPath(
                new File(Environment.getExternalStorageDirectory(), "Music/Chime.wav").getAbsolutePath()));
        // Chime was recorded in the repository just before this tap, so the picker opened now is
        // expected to mark its row.
        li.performClick();
        picked = new StartedForResult(contacts);
        RingtoneListActivity picker3 = Robolectric.buildActivity(RingtoneListActivity.class, picked.intent).setup().get();
        RecyclerView audios3 = picker3.findViewById(R.id.recyclerview);
        await(() -> audios3.getAdapter().getItemCount() == 2, 10);
        // Row 0 is Bell, which stays unmarked, and row 1 is Chime, which is marked.
        assertEquals(View.GONE, row(audios3, 0).findViewById(R.id.contact_ringtone_maker).getVisibility());
        assertEquals(View.VISIBLE, row(audios3, 1).findViewById(R.id.contact_ringtone_maker).getVisibility());
        // searching for it rebinds its row, which keeps the mark
        ((SearchView) ((Toolbar) picker3.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ringtone_search).getActionView()).setQuery("chi", false);
        // Lets the filter run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // After filtering, Chime is the only row, so it sits at position 0.
        assertEquals(View.VISIBLE, row(audios3, 0).findViewById(R.id.contact_ringtone_maker).getVisibility());

        // an audio chosen first (library row, more, "assign to contact"): tapping a contact assigns it
        ContactsActivity withAudio = openContactsWithAudio(main, "Chime");
        // All three contacts are listed while an audio is already chosen.
        await(() -> withAudio.adapter.getItemCount() == 3, 10);
        AppStartTest.saveScreen(withAudio, "contacts_with_audio");
        // Drains earlier starts, so the final assertNull sees only what the tap starts.
        dropStarted(withAudio);
        // Row 2 is the '#' entry, contact id 3.
        row(withAudio.recyclerView, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Chime is stored on id 3 without a picker.
        assertEquals(CHIME_URI, ringtoneOf(3));
        assertEquals(withAudio.getString(R.string.success_contact_ringtone, "112 Help"), ShadowToast.getTextOfLatestToast());
        assertTrue(withAudio.isFinishing());
        // No picker opens when the audio was chosen first.
        assertNull(shadowOf(withAudio).getNextStartedActivity());
    }

    @Test
    public void refusingContactsExplainsAsksAgainThenOffersTheSettings() throws Exception {
        // No contacts grant here, so the contact screen asks when it opens.
        MainActivity main = startMain();
        ContactsActivity contacts = openContacts(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(contacts).getLastRequestedPermission();
        // The test expects this request code; the denials below send it back.
        assertEquals(12307, asked.requestCode);
        // The order asked is WRITE_CONTACTS first, then READ_CONTACTS.
        assertEquals("[android.permission.WRITE_CONTACTS, android.permission.READ_CONTACTS]",
                Arrays.toString(asked.requestedPermissions));
        // Reused for both denials, one entry for each permission asked.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // refused once: the reason is shown, and OK asks again
        shadowOf(contacts.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // The rationale flag for READ_CONTACTS selects the dialog: true gives the explanation with
        // OK, and false later gives the settings offer.
        contacts.onRequestPermissionsResult(12307, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppStartTest.findByText(dialog.getWindow().getDecorView(), contacts.getString(R.string.permissions_contact_ask)));
        AppStartTest.findByText(dialog.getWindow().getDecorView(), contacts.getString(R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // An identity comparison: a different request object shows that a new request was made.
        assertTrue(asked != shadowOf(contacts).getLastRequestedPermission());
        assertEquals(12307, shadowOf(contacts).getLastRequestedPermission().requestCode);

        // refused for good: the settings are offered, and coming back without the permission leaves
        shadowOf(contacts.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        // Now with the rationale flag false, the same denial leads to the settings offer.
        contacts.onRequestPermissionsResult(12307, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppStartTest.findByText(dialog.getWindow().getDecorView(), contacts.getString(R.string.permissions_contact_ask_again)));
        saveDialog(dialog, "contacts_refused_dialog");
        AppStartTest.findByText(dialog.getWindow().getDecorView(), contacts.getString(R.string.left_menu_setting)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is started for a result under the same request code.
        ShadowActivity.IntentForResult settings = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(12307, settings.requestCode);
        // The screen stays open while the settings page is shown.
        assertFalse(contacts.isFinishing());
        shadowOf(contacts).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(contacts.isFinishing());
        // The contacts never loaded, so the adapter is empty.
        assertEquals(0, contacts.adapter.getItemCount());
    }

    @Test
    public void searchMatchesNamesOrTheWholeLetterAndHidesTheLetterBar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // Granted before the app starts, so the list loads without asking.
        ContactsActivity contacts = openContacts(startMain());
        await(() -> contacts.adapter.getItemCount() == 3, 10);
        SearchView search = (SearchView)
                ((Toolbar) contacts.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();

        // "l" matches the L index letter of the id 2 contact and the "l" in the '#' contact's
        // name; the third contact has neither.
        search.setQuery("l", false);
        assertEquals("[李雷, 112 Help]", shownNames(contacts));
        // The letter bar hides while a query is active.
        assertEquals(View.GONE, contacts.slideBar.getVisibility());
        // Leading and trailing spaces and letter case are ignored.
        search.setQuery(" WARD ", false);
        assertEquals("[Zoe Ward]", shownNames(contacts));
        // A query that matches nothing leaves the list empty.
        search.setQuery("x", false);
        assertEquals(0, contacts.adapter.getItemCount());
        // An empty query restores the full list in its sorted order, along with the letter bar.
        search.setQuery("", false);
        assertEquals("[李雷, Zoe Ward, 112 Help]", shownNames(contacts));
        assertEquals(View.VISIBLE, contacts.slideBar.getVisibility());
    }

    static String shownNames(ContactsActivity contacts) {
        List<String> names = new ArrayList<>();
        // Names only; the letters are checked elsewhere.
        for (Object o : contacts.adapter.getFilteredContacts()) {
            names.add(((ContactItem) o).getName());
        }
        return names.toString();
    }

    @Test
    public void aContactGoneFromThePhoneReportsTheErrorAndKeepsTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        MainActivity main = startMain();
        ContactsActivity contacts = openContacts(main);
        await(() -> contacts.adapter.getItemCount() == 3, 10);
        // Row 1 is contact id 1, the one deleted below.
        View zoe = row(contacts.recyclerView, 1);
        zoe.performClick();
        StartedForResult picked = new StartedForResult(contacts);
        RingtoneListActivity picker = Robolectric.buildActivity(RingtoneListActivity.class, picked.intent).setup().get();
        RecyclerView audios = picker.findViewById(R.id.recyclerview);
        await(() -> audios.getAdapter().getItemCount() == 2, 10);
        // Zoe is deleted on the phone while the picker is open
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), null, null);
        // Id 1 was deleted just before, so the assignment finds no contact.
        row(audios, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.error_contact_ringtone), ShadowToast.getTextOfLatestToast());
        // Same result code as a success, but with no result intent.
        assertEquals(1009, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        // The failure is fed back to the list with null data.
        shadowOf(contacts).receiveResult(picked.intent, 1009, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is not reloaded, so row 1 still shows that contact's old ringtone.
        assertEquals("Chime", text(row(contacts.recyclerView, 1), R.id.contact_item_music));

        // with an audio chosen first, a contact deleted meanwhile gives the error and the screen closes
        ContactsActivity withAudio = openContactsWithAudio(main, "Bell");
        // Id 1 is gone, so only two contacts are listed.
        await(() -> withAudio.adapter.getItemCount() == 2, 10);
        assertEquals("[李雷, 112 Help]", shownNames(withAudio));
        // Id 2 is deleted while the list still shows it, at row 0.
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2"), null, null);
        row(withAudio.recyclerView, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withAudio.getString(R.string.error_contact_ringtone), ShadowToast.getTextOfLatestToast());
        // The error also closes the screen, as a success would.
        assertTrue(withAudio.isFinishing());
    }

    /** Main screen, cutter tile, the library row's more menu, "assign to contact". */
    static ContactsActivity openContactsWithAudio(MainActivity main, String title) throws Exception {
        // Drains earlier starts, so the wait below sees the cutter's start.
        dropStarted(main);
        tapAfterPause(main.findViewById(R.id.cutter_view));
        // Waits up to 5 s for the library screen to start.
        Intent select = AppStartTest.awaitNextStarted(main, 5);
        assertEquals(AudioSelectActivity.class.getName(), select.getComponent().getClassName());
        AudioSelectActivity library = Robolectric.buildActivity(AudioSelectActivity.class, select).setup().get();
        RecyclerView list = library.findViewById(R.id.recyclerview);
        // A one-element array, because the await lambda can only capture effectively final locals.
        View[] more = new View[1];
        await(() -> {
            // Called only to lay out the list; the returned row is ignored.
            row(list, 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView name = child.findViewById(R.id.item_title);
                // Title match is exact; if several visible rows match, the last one wins.
                if (name != null && title.equals(name.getText().toString())) {
                    more[0] = child.findViewById(R.id.item_more);
                }
            }
            return more[0] != null;
        }, 10);
        more[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemMoreDialog menu = null;
        // The more menu is a fragment; the last ItemMoreDialog found is used.
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemMoreDialog) {
                menu = (ItemMoreDialog) f;
            }
        }
        assertNotNull("the more menu shows", menu);
        menu.getView().findViewById(R.id.menu_item_assign_to_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The assign item is expected to start ContactsActivity with the chosen audio.
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    /** The started screens are recorded app-wide: drops those started so far. */
    static void dropStarted(Activity activity) {
        // Drains the record until it returns null.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The request a screen started for a result. */
    static final class StartedForResult {
        final Intent intent;
        final int requestCode;

        StartedForResult(Activity activity) {
            // Idles first so that a start posted by the tap is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Fails at once if nothing was started for a result.
            assertNotNull(next);
            intent = next.intent;
            requestCode = next.requestCode;
        }
    }
}
