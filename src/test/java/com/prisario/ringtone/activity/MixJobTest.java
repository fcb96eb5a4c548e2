/*
 * Tests the mix job under Robolectric: WAVs written by the test are inserted into the library
 * through the content resolver, two are ticked on the pick list, and the mix screen's volume,
 * length and fade controls are set through their own buttons. The render is then followed to the
 * preview. The decoded MP3 is compared with the known source PCM by a least-squares fit that gives
 * each track's weight and the leftover error, so volumes and fades are checked as numbers. A
 * further test checks the pick list's limit of two, its refusal of an undecodable file, and the
 * name checks made before saving. Crashes on other threads are gathered in crashes and rethrown
 * after each test.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.library.LibraryJobTest.layout;
import static com.prisario.ringtone.library.LibraryJobTest.saveScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.FFmpegAudio;
import com.prisario.ringtone.library.MediaStoreProvider;
import com.prisario.ringtone.entity.Audio;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import data.AudioRepository2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tool.music.ringtonemaker.R;

/** Job 4: two audios of the library mixed from the main screen's mixer tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class MixJobTest {
    static final int RATE = 44100;
    /**
     * A copy-on-write list, because the handler may add to it from any thread while noCrash reads
     * it.
     */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The provider is registered before addToLibrary inserts rows and before any screen
        // queries audio.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so the welcome screen does not stop on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void noCrash() {
        // The first collected crash fails the test; any others are not reported.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /** Puts the file in the device's audio, as the media scanner would, and tells the players its length. */
    static void addToLibrary(File file, String title, int durationMs, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.ARTIST, "test");
        values.put(MediaStore.Audio.Media.ALBUM, "test");
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        // The media store's date columns are in seconds, hence the division of the millisecond
        // clock.
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        // The insert goes to the external audio table, which the registered provider serves.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The player is told the same length as the row, so screens that ask the player or the
        // store agree.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    // ---- audio made by the run ----

    /** Stereo 16-bit PCM: silence for silentMs, then a sine of hz at amplitude for toneMs. */
    static short[] tone(int silentMs, int toneMs, double hz, int amplitude) {
        // Silent and tone frames are counted at RATE, e.g. SHORT_TONE has 44100 silent and 88200
        // tone frames, 132300 frames or 264600 shorts.
        int silent = silentMs * RATE / 1000;
        int frames = silent + toneMs * RATE / 1000;
        short[] pcm = new short[frames * 2];
        // The silent frames stay zero from the array's creation, and the sine's phase starts at
        // zero where the silence ends.
        for (int i = silent; i < frames; i++) {
            short s = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * (i - silent) / RATE));
            pcm[2 * i] = s;
            pcm[2 * i + 1] = s;
        }
        return pcm;
    }

    static byte[] bytes(short[] pcm) {
        byte[] out = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Little-endian: the low byte first, then the high byte with its sign.
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    static File writeWav(File file, short[] pcm) throws IOException {
        byte[] data = bytes(pcm);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        le(out, 36 + data.length, 4);
        out.write("WAVEfmt ".getBytes());
        // The fmt chunk: 16 bytes long, format 1 (PCM), 2 channels, RATE frames per second, RATE *
        // 4 = 176400 bytes per second, 4 bytes per frame, 16 bits per sample.
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 2, 2);
        le(out, RATE, 4);
        le(out, RATE * 4, 4);
        le(out, 4, 2);
        le(out, 16, 2);
        out.write("data".getBytes());
        le(out, data.length, 4);
        out.write(data);
        // Parent folders are created before the stream opens, because FileOutputStream does not
        // create them.
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
        return file;
    }

    private static void le(ByteArrayOutputStream out, int value, int count) {
        for (int i = 0; i < count; i++) {
            // Writes the low byte first; ByteArrayOutputStream.write keeps only the low 8 bits of
            // each shifted value.
            out.write(value >> (8 * i));
        }
    }

    /** The whole file decoded by the app's decoder to 16-bit stereo at rate (0 keeps the file's rate). */
    static short[] decode(String path, int rate) throws IOException {
        // Unlike MergeJobTest.decode this keeps both channels interleaved, so frame i's left
        // sample is at 2 * i, as fit reads it.
        try (FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(path, rate, 2)) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096 * 4];
            int n;
            // read returns the frames it gave, 4 bytes each; a result of zero or less ends the
            // file.
            while ((n = decoder.read(buffer, 4096)) > 0) {
                all.write(buffer, 0, n * 4);
            }
            byte[] b = all.toByteArray();
            short[] pcm = new short[b.length / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
            }
            return pcm;
        }
    }

    /**
     * The least-squares weights a, b of out ≈ a·x + b·y over frames [from, to) of the left
     * channel, and the remaining error relative to the signal (both as RMS).
     */
    static double[] fit(short[] out, short[] x, short[] y, int from, int to) {
        // Sums for the two-unknown normal equations over the left channel; x or y is read as zero
        // past its end.
        double xx = 0, yy = 0, xy = 0, ox = 0, oy = 0;
        for (int i = from; i < to; i++) {
            double o = out[2 * i], a = at(x, i), b = at(y, i);
            xx += a * a;
            yy += b * b;
            xy += a * b;
            ox += o * a;
            oy += o * b;
        }
        double det = xx * yy - xy * xy;
        // When y is silent over the range, yy is 0 and only x is fitted: wa = ox / xx and wb = 0,
        // e.g. over 0.1 to 0.9 s, before the short tone starts; x must have signal over the range.
        double wa = yy == 0 ? ox / xx : (ox * yy - oy * xy) / det;
        double wb = yy == 0 ? 0 : (oy * xx - ox * xy) / det;
        double err = 0, sig = 0;
        for (int i = from; i < to; i++) {
            // The error is the RMS of what the fit leaves over, divided by the RMS of the fitted
            // signal, so 0.02 means 2 % left over.
            double expected = wa * at(x, i) + wb * at(y, i);
            err += (out[2 * i] - expected) * (out[2 * i] - expected);
            sig += expected * expected;
        }
        return new double[]{wa, wb, Math.sqrt(err / sig)};
    }

    private static double at(short[] pcm, int frame) {
        // Frames past a source's end count as silence, so a mix longer than one source can still
        // be fitted against it.
        return 2 * frame < pcm.length ? pcm[2 * frame] : 0;
    }

    // ---- running the screens ----

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
    }

    /** Runs the main looper (and real time for other threads) until done or the time is up. */
    static boolean await(long seconds, BooleanSupplier done) throws InterruptedException {
        // Unlike a failing wait, this returns false on timeout and leaves the assertion to the
        // caller; done is checked after each 50 ms of looper time.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    static Intent awaitNextStarted(Activity activity, long seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Returns null when no screen starts within the given time; open then fails on the null.
        await(seconds, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails when no screen was started or when a different screen was started, before building
        // it.
        assertNotNull("a screen was opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** From the launcher to the main screen. */
    static MainActivity startMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        return open(MainActivity.class, awaitNextStarted(welcome, 20));
    }

    /** A tap a while after the last one (the app ignores taps in quick succession). */
    static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        // A second of looper time passes the app's gate for quick taps; performClick returns true
        // only when the view has a click listener.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the rows of the shown list whose title is one of titles. */
    static void select(AudioSelectActivity activity, String... titles) throws InterruptedException {
        RecyclerView list = findFirst(activity.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        assertTrue("the library lists the audio", await(10, () -> {
            // Each poll lays the screen out so the list binds rows; at least as many rows as
            // titles must be present.
            layout(activity);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= titles.length;
        }));
        for (String title : titles) {
            View row = rowWithTitle(list, title);
            assertNotNull(title, row);
            // The count is taken before each tap and awaited one higher, so each tick is
            // registered before the next row is tapped.
            int before = selectedCount();
            row.performClick();
            assertTrue("the row is selected", await(10, () -> selectedCount() == before + 1));
            layout(activity);
        }
    }

    static int selectedCount() {
        // The selection is kept in the app's shared EventBus, not in the list.
        return app.editor.EventBus.getInstance().getSelectedCount();
    }

    static View rowWithTitle(RecyclerView list, String title) {
        // Only the attached children are searched, so the row must be on screen; null when no
        // title matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.item_title);
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    static <V> V findFirst(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findFirst(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static DialogFragment shownDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first added dialog fragment; null when none is shown.
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    static View dialogView(DialogFragment dialog, int id) {
        // Looks in the dialog's window first, then in the fragment's view; the view must be found
        // in one of them.
        View view = dialog.getDialog() != null ? dialog.getDialog().findViewById(id) : null;
        if (view == null && dialog.getView() != null) {
            view = dialog.getView().findViewById(id);
        }
        assertNotNull(view);
        return view;
    }

    /** Sets a track's volume in its dialog by steps of the real -/+ buttons, then confirms. */
    static void setTrackVolume(AudioMixActivity activity, int rowId, int stepsDown) {
        click(activity, rowId);
        DialogFragment dialog = shownDialog(activity);
        assertNotNull("the volume dialog shows", dialog);
        // a track is at most at full volume
        dialogView(dialog, R.id.add_iv).performClick();
        assertTrue(((TextView) dialogView(dialog, R.id.title)).getText().toString().endsWith(" 100%"));
        for (int i = 0; i < stepsDown; i++) {
            dialogView(dialog, R.id.sub_iv).performClick();
        }
        dialogView(dialog, R.id.enter_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final File MUSIC = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    /** 4 s at 440 Hz. */
    static final short[] LONG_TONE = tone(0, 4000, 440, 8000);
    /** 2 s at 660 Hz that start 1 s into the file (the mix screen has no offset of its own). */
    static final short[] SHORT_TONE = tone(1000, 2000, 660, 6000);

    /** The two tones in the library, and the mixer's pick list reached from the main screen with both ticked. */
    static AudioSelectActivity pickBoth() throws Exception {
        addToLibrary(writeWav(new File(MUSIC, "long tone.wav"), LONG_TONE), "long tone", 4000, "audio/x-wav");
        // The short tone's file is 3 s long, its 1 s of silence plus 2 s of tone.
        addToLibrary(writeWav(new File(MUSIC, "short tone.wav"), SHORT_TONE), "short tone", 3000, "audio/x-wav");
        MainActivity main = startMain();
        click(main, R.id.mixer_view);
        AudioSelectActivity select = open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity());
        select(select, "long tone", "short tone");
        saveScreen(select, "mix_select");
        return select;
    }

    /** Next on the pick list; the mix screen once both tracks are loaded. */
    static AudioMixActivity openMixer(AudioSelectActivity select) throws Exception {
        click(select, R.id.next);
        AudioMixActivity mix = open(AudioMixActivity.class, shadowOf(select).getNextStartedActivity());
        // The mix screen loads its tracks after it opens; the second track's title being filled
        // means both are loaded.
        assertTrue("both tracks load", await(20, () -> ((TextView) mix.findViewById(R.id.short_audio_title)).length() > 0));
        return mix;
    }

    /** Saves the mix under the name shown and follows it through the render screen; the decoded result. */
    static short[] saveAndRender(AudioMixActivity mix, int durationMs) throws Exception {
        // The output is named after the title field, and the length registered for it lets the
        // preview's player report the real length.
        String name = ((TextView) mix.findViewById(R.id.title_view)).getText().toString();
        File out = new File(android.support.v4.media.session.AppHelpers.mixerFolder() + name + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The save item is an action view in the toolbar menu, so the tap goes to that view.
        tap(((androidx.appcompat.widget.Toolbar) mix.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_save).getActionView());

        AudioRenderActivity render = open(AudioRenderActivity.class, shadowOf(mix).getNextStartedActivity());
        saveScreen(render, "mix_render");
        // Waits up to 60 s for the render to hand over to the preview.
        AudioPreviewActivity done = open(AudioPreviewActivity.class, awaitNextStarted(render, 60));
        saveScreen(done, "mix_preview");

        // The repository records the result as a mix with state 0.
        Audio row = AudioRepository2.getInstance().findByPath(out.getPath());
        assertNotNull("the mix is among the outputs", row);
        assertEquals(AudioRepository2.TYPE_MIX, row.getType());
        assertEquals(0, row.getState());
        return decode(out.getPath(), RATE);
    }

    @Test
    public void mixingATwoSecondToneOverAFourSecondToneGivesTheirSumAtTheirVolumes() throws Exception {
        AudioMixActivity mix = openMixer(pickBoth());
        assertEquals("long tone", ((TextView) mix.findViewById(R.id.long_audio_title)).getText().toString());
        assertEquals("short tone", ((TextView) mix.findViewById(R.id.short_audio_title)).getText().toString());
        // Longest makes the mix as long as the 4 s track.
        click(mix, R.id.longest);
        setTrackVolume(mix, R.id.volume_view_long, 20);
        setTrackVolume(mix, R.id.volume_view_short, 50);
        saveScreen(mix, "mix_edit");
        short[] mixed = saveAndRender(mix, 4000);

        // 4 s of frames, allowing 1152 frames, one MP3 frame of padding.
        assertEquals("4 s long, within one MP3 frame", 4 * RATE, mixed.length / 2, 1152);
        // 1-3 s: the sum of both tones at the volumes set (the MP3 codec keeps levels within a few percent)
        double[] both = fit(mixed, LONG_TONE, SHORT_TONE, RATE, 3 * RATE);
        assertEquals("long tone's volume", 0.8, both[0], 0.8 * 0.05);
        assertEquals("short tone's volume", 0.5, both[1], 0.5 * 0.05);
        // Less than 2 % of the signal is left once the two weighted tones are taken out.
        assertTrue("nothing but the two tones", both[2] < 0.02);
        // before and after the short tone, the long one alone
        assertEquals(0.8, fit(mixed, LONG_TONE, SHORT_TONE, RATE / 10, RATE - RATE / 10)[0], 0.8 * 0.05);
        // From 3.1 to 3.9 s the short tone has ended and reads as zero, again leaving the long
        // tone alone.
        assertEquals(0.8, fit(mixed, LONG_TONE, SHORT_TONE, 3 * RATE + RATE / 10, 4 * RATE - RATE / 10)[0], 0.8 * 0.05);
    }

    @Test
    public void aMixEndsWithTheShorterTrackAtTheMixVolumeWithAFadeLongerThanItFitted() throws Exception {
        AudioMixActivity mix = openMixer(pickBoth());
        // A new mix starts with shortest selected.
        assertTrue("a mix starts as long as its shorter track", mix.findViewById(R.id.shortest).isSelected());
        click(mix, R.id.audio_editor_volume);
        DialogFragment volume = shownDialog(mix);
        // Fifty steps down take the mix volume from 100 % to the 50 % fitted below.
        for (int i = 0; i < 50; i++) {
            dialogView(volume, R.id.sub_iv).performClick();
        }
        dialogView(volume, R.id.enter_tv).performClick();
        click(mix, R.id.audio_editor_fade);
        DialogFragment fade = shownDialog(mix);
        assertNotNull("the fade dialog shows", fade);
        // Forty steps up show 4.0 s, so each step adds 0.1 s, more than the 3 s the mix will last.
        for (int i = 0; i < 40; i++) {
            dialogView(fade, R.id.fade_out_add_iv).performClick();
        }
        assertEquals("4.0s", ((TextView) dialogView(fade, R.id.fade_out)).getText().toString());
        dialogView(fade, R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        short[] mixed = saveAndRender(mix, 3000);

        // Shortest makes the mix as long as the 3 s short tone file, silence included.
        assertEquals("as long as the shorter track", 3 * RATE, mixed.length / 2, 1152);
        // the mix at half volume, and the 4 s fade-out squeezed into the 3 s mix: the level falls
        // from 1/2 at 0 s to 0 at 3 s
        assertEquals(0.5 * 2.5 / 3, fit(mixed, LONG_TONE, SHORT_TONE, RATE * 45 / 100, RATE * 55 / 100)[0], 0.03);
        // Centred on 2.5 s both tracks play, each at 0.5 * 0.5 / 3, about 0.083.
        double[] late = fit(mixed, LONG_TONE, SHORT_TONE, RATE * 245 / 100, RATE * 255 / 100);
        assertEquals(0.5 * 0.5 / 3, late[0], 0.015);
        assertEquals(0.5 * 0.5 / 3, late[1], 0.015);
    }

    @Test
    public void theMixerTakesTwoFilesAndAFreeName() throws Exception {
        addToLibrary(writeWav(new File(MUSIC, "third.wav"), tone(0, 1000, 550, 5000)), "third", 1000, "audio/x-wav");
        File broken = new File(MUSIC, "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not audio".getBytes());
        }
        addToLibrary(broken, "broken", 1000, "audio/mpeg");
        AudioSelectActivity select = pickBoth();
        RecyclerView list = findFirst(select.getWindow().getDecorView(), RecyclerView.class);
        // A third pick is refused with the limit-of-two toast, and the count stays 2.
        tap(rowWithTitle(list, "third"));
        assertEquals(select.getString(R.string.data_limit, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, selectedCount());
        // with room for one more, a file that cannot be decoded is refused too
        tap(rowWithTitle(list, "short tone"));
        assertEquals(1, selectedCount());
        tap(rowWithTitle(list, "broken"));
        // The undecodable file's refusal is awaited, as its toast can come after a background
        // check; the count stays 1.
        assertTrue(await(10, () -> select.getString(R.string.error_mix_text_tip).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, selectedCount());
        select(select, "short tone");

        AudioMixActivity mix = openMixer(select);
        View save = ((androidx.appcompat.widget.Toolbar) mix.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_save).getActionView();
        TextView name = mix.findViewById(R.id.title_view);
        // An empty name is refused with a toast, and no render screen is started.
        name.setText("");
        tap(save);
        assertEquals(mix.getString(R.string.filename_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mix).getNextStartedActivity());

        // A file with this name already in the mixer folder makes the name taken, so the save is
        // refused again.
        assertTrue(new File(android.support.v4.media.session.AppHelpers.mixerFolder() + "taken.mp3").createNewFile());
        name.setText("taken");
        tap(save);
        assertEquals(mix.getString(R.string.edit_input_name_repeat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mix).getNextStartedActivity());
    }
}
