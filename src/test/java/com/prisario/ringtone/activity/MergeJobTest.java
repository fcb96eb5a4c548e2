/*
 * Drives the merge job end to end under Robolectric: the main screen's merger tile, the library
 * pick list, the merge screen and the render screen that writes an MP3 and opens its preview. Each
 * source is a real tone written by the app's FFmpeg encoder and registered with both the media
 * store provider and the shadow media player. Each source has its own peak, so decoding the output
 * and reading the peak at a chosen second shows which source plays there and how loud. Screens
 * opened through open are kept in OPENED and destroyed after each test, once the shared render
 * queue has been cancelled and drained. Crashes on other threads are gathered in
 * AppStartTest.crashes and rethrown in noCrash.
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
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.FFmpegAudio;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dialog.PlayModeDialog;
import ringtone.audio.AudioEditor;
import tool.music.ringtonemaker.R;

/** Job 3: merge several audios, from the merger tile to the preview of the result, and the renderer's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class MergeJobTest {
    /**
     * Sample rate for every tone written and every decode, so a sample index divided by it is a
     * time in seconds.
     */
    private static final int RATE = 44100;
    /**
     * Rebuilt in setUp before each test, so a test may rely on their content and on the media
     * store order.
     */
    private File one, two, three;

    @Before
    public void setUp() throws Exception {
        // The list is cleared and the handler installed before anything starts a thread, so only
        // this test's background failures are reported.
        AppStartTest.crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppStartTest.crashes.add(e));
        // the queue is a static of the app that outlives a test: a render left running by an earlier test
        // whose events were dropped with that test's looper would hold every job here
        waitFor("the render queue to be idle", 10, () -> !AudioEditor.getInstance().isBusy());
        // The provider must be registered before MediaStoreProvider.add below, and before any
        // screen queries the library.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // mkdirs returns false when the folder already exists from an earlier test; the result is
        // not needed.
        File dir = new File(Environment.getExternalStorageDirectory(), "Sounds");
        dir.mkdirs();
        // three tones told apart by their loudness
        one = tone(new File(dir, "one.mp3"), 1, 3000);
        two = tone(new File(dir, "two.mp3"), 2, 9000);
        three = tone(new File(dir, "three.wav"), 3, 20000);
        // in the media store, newest first as the library lists them: one, three, two
        MediaStoreProvider.add(one, "one", "<unknown>", 1000, 1_700_000_300L);
        MediaStoreProvider.add(three, "three", "<unknown>", 3000, 1_700_000_200L);
        MediaStoreProvider.add(two, "two", "<unknown>", 2000, 1_700_000_100L);
        // The lengths given to the player match the durations given to the store (1000, 3000 and
        // 2000 ms), so screens that ask either one get the same answer.
        playable(one.getPath(), 1000);
        playable(three.getPath(), 3000);
        playable(two.getPath(), 2000);
    }

    @After
    public void noCrash() throws Exception {
        // Cancelling first lets a render left running by a failed or stopped test end, so the wait
        // below does not spend its full 30 s.
        AudioEditor.getInstance().cancel();
        waitFor("the queue to stop", 30, () -> !AudioEditor.getInstance().isBusy());
        // Controllers are torn down newest first, each taken through pause, stop and destroy, so a
        // screen opened from another is closed before the screen that opened it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        // OPENED is static, so it must be emptied or the next test would destroy these controllers
        // again.
        OPENED.clear();
        // The first collected crash fails the test; any others are not reported.
        for (Throwable e : AppStartTest.crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /** A 440 Hz stereo tone of the given length and peak, written by the app's encoder (the extension picks the format). */
    static File tone(File file, double seconds, int peak) throws Exception {
        // Whole frames for the length, e.g. 2 s gives 88200 frames; each frame holds two 16-bit
        // channels, hence 4 bytes per frame below.
        int frames = (int) (seconds * RATE);
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            // The same sample goes to both channels, so the left channel read by decode carries
            // the full peak.
            short s = (short) Math.round(peak * Math.sin(2 * Math.PI * 440 * i / RATE));
            for (int c = 0; c < 2; c++) {
                // Little-endian 16-bit: the low byte at the even offset, then the high byte; (i *
                // 2 + c) * 2 is the byte offset of channel c in frame i.
                pcm[(i * 2 + c) * 2] = (byte) s;
                pcm[(i * 2 + c) * 2 + 1] = (byte) (s >> 8);
            }
        }
        FFmpegAudio.Encoder encoder = new FFmpegAudio.Encoder(file.getPath(), 0, RATE, 2, 192000);
        // finish runs only after every frame has been written, and close runs in finally so the
        // encoder is released even when write or finish throws.
        try {
            encoder.write(pcm, frames);
            encoder.finish();
        } finally {
            encoder.close();
        }
        return file;
    }

    /** Left channel of the whole file, decoded by the app's decoder at 44.1 kHz. */
    static short[] decode(String path) throws Exception {
        // The decoder is asked for 44.1 kHz stereo whatever the file holds, so sample indices
        // match RATE for both the MP3 and the WAV sources.
        FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(path, RATE, 2);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096 * 4];
            int n;
            // read is asked for at most 4096 frames and returns the number it gave, 4 bytes each;
            // a result of zero or less ends the file.
            while ((n = decoder.read(buffer, 4096)) > 0) {
                out.write(buffer, 0, n * 4);
            }
            byte[] bytes = out.toByteArray();
            // One short per frame: bytes i*4 and i*4+1 are the left sample, and the right sample's
            // two bytes are skipped.
            short[] left = new short[bytes.length / 4];
            for (int i = 0; i < left.length; i++) {
                // The low byte is masked so its sign does not spread; the high byte keeps its
                // sign, which rebuilds the signed 16-bit value.
                left[i] = (short) ((bytes[i * 4] & 0xFF) | (bytes[i * 4 + 1] << 8));
            }
            return left;
        } finally {
            decoder.close();
        }
    }

    /** Peak level of the 0.2 s around second at, as the peak of the tone that plays there. */
    static int level(short[] samples, double at) {
        // The window starts 0.1 s before at and spans RATE / 5 = 8820 samples, e.g. at 1.0 covers
        // samples 39690 to 48509; at must be at least 0.1 s and at least 0.1 s before the end, or
        // the index leaves the array.
        int from = (int) ((at - 0.1) * RATE);
        int peak = 0;
        for (int i = from; i < from + RATE / 5; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    static void assertLevel(int expected, int actual) {
        // Allows 10 % of the expected level plus 200, e.g. expected 9000 passes any level strictly
        // between 7900 and 10100.
        assertTrue("level " + actual + ", expected about " + expected, Math.abs(actual - expected) < expected * 0.1 + 200);
    }

    /** Tells the platform's media player (a stand-in under Robolectric) the file's length. */
    static void playable(String path, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * Each round runs 100 ms of looper time and sleeps 10 ms of real time so worker threads can
     * move on; the deadline is real time, and a condition already true returns at once.
     */
    static void waitFor(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static void saveDialog(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // Measured at most as wide as the screen with unbounded height, then laid out at that
        // size, so a dialog is drawn at its natural size into the bitmap.
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The output folder is created before the stream opens, because FileOutputStream does not
        // create parent folders.
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search that checks a view before its children; it returns the first match, which
     * may be the view itself, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Welcome, then MainActivity, as the launcher starts the program. */
    static MainActivity startMain() throws Exception {
        // Permissions are granted before launch, so the welcome screen goes on to the main screen
        // instead of stopping on a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        WelcomeActivity welcome = open(WelcomeActivity.class, AppStartTest.launcherIntent());
        // Waits up to 20 s for the welcome screen to start its next screen; a null result fails
        // the assertion below.
        Intent main = AppStartTest.awaitNextStarted(welcome, 20);
        assertNotNull("the welcome screen routes on", main);
        MainActivity activity = open(MainActivity.class, main);
        // Runs the work the main screen posted while it was set up, so its views are ready for
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Screens opened by a test; they are closed after it, which takes them off the render queue's listeners. */
    static final List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the screen's lifecycle through resume; the controller is recorded so noCrash
        // can tear the screen down after the test.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue, so each started screen is followed
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Lets the click gate (500 ms between accepted clicks) pass the next click. */
    static void pause() {
        // 600 ms of looper time is more than the 500 ms gate, so the click that follows is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /** Drags the row at from by its handle over the row at to, through the list's touch events. */
    static void drag(RecyclerView list, int from, int to) {
        View row = list.getLayoutManager().findViewByPosition(from);
        View handle = row.findViewById(R.id.item_drag);
        // The handle's bounds are converted to the list's coordinates, and the touch starts at the
        // centre of the handle.
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, rect);
        float x = rect.centerX();
        float y = rect.centerY();
        // Moves 1.3 row heights per position, e.g. from 0 to 1 moves 1.3 rows down, so the dragged
        // row goes past the middle of the row it swaps with.
        float distance = (to - from) * row.getHeight() * 1.3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each 20 ms later and a tenth of the distance further, with the looper idled
        // between them so the list handles each step before the next one.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        // The 500 ms idle lets the drop and its settling finish before the test reads the new
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the window decor of the first fragment of the given dialog type; no such fragment
     * fails the test.
     */
    static View dialogView(FragmentActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Clicks merge on the merge screen and follows the render to the preview; returns the written file. */
    static File render(AudioMergeActivity2 merge, String screen) throws Exception {
        // Clears the click gate, since the merge click may follow an earlier click too closely.
        pause();
        merge.findViewById(R.id.merge).performClick();
        AudioRenderActivity render = follow(merge, AudioRenderActivity.class);
        // Saved right away, while the render is still in progress.
        AppStartTest.saveScreen(render, screen);
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] preview = new Intent[1];
        waitFor("the render to finish", 30, () -> (preview[0] = shadowOf(render).getNextStartedActivity()) != null);
        assertEquals(AudioPreviewActivity.class.getName(), preview[0].getComponent().getClassName());
        // The render screen closes itself when it hands over to the preview.
        assertTrue(render.isFinishing());
        Audio result = preview[0].getParcelableExtra("audio");
        // The result's length in ms comes from the decoded sample count, e.g. 264600 samples give
        // 264600 * 1000 / 44100 = 6000 ms, so the preview's player reports the real length.
        playable(result.getPath(), decode(result.getPath()).length * 1000 / RATE);
        AudioPreviewActivity shown = open(AudioPreviewActivity.class, preview[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's title is the result's name plus the .mp3 extension.
        assertEquals(result.getName() + ".mp3", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        AppStartTest.saveScreen(shown, screen + "-preview");
        return new File(result.getPath());
    }

    @Test
    public void mergePicksOrdersAndCrossFadesThreeAudiosIntoOneFile() throws Exception {
        MainActivity main = startMain();
        // The merger tile opens the library pick list, which is followed and opened as the next
        // screen.
        main.findViewById(R.id.merger_view).performClick();
        AudioSelectActivity select = follow(main, AudioSelectActivity.class);
        // The list and its adapter may not exist yet when the screen opens, so the wait checks for
        // nulls before counting three rows.
        waitFor("the library rows", 10, () -> {
            RecyclerView list = select.findViewById(R.id.recyclerview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        RecyclerView library = select.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        TextView next = select.findViewById(R.id.next);
        // nothing picked: Next is off, and looks it
        assertFalse(next.isEnabled());
        // The disabled colour and the unticked box image of row 2 are kept to compare with after
        // picking.
        int offColor = next.getCurrentTextColor();
        android.widget.ImageView box = library.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_checkbox);
        android.graphics.drawable.Drawable unpicked = box.getDrawable().getCurrent();

        // rows newest first: one, three, two. Picked: two, three, one.
        int[] picks = {2, 1, 0};
        for (int i = 0; i < picks.length; i++) {
            // A final copy of the expected count, for use inside the lambda; the pick is counted
            // in the app's shared EventBus.
            int count = i + 1;
            library.findViewHolderForAdapterPosition(picks[i]).itemView.performClick();
            waitFor("the pick", 5, () -> app.editor.EventBus.getInstance().getAudioCount() == count);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 0) {
                assertFalse("one file keeps Next disabled", next.isEnabled());
            }
        }
        assertTrue(next.isEnabled());
        assertTrue(next.getCurrentTextColor() != offColor);
        // The holder is fetched again because picking may rebind the row to a new view.
        box = library.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_checkbox);
        assertTrue("a picked row looks picked", box.getDrawable().getCurrent() != unpicked);
        assertEquals(select.getString(R.string.select_file, 3), ((TextView) select.findViewById(R.id.select_count)).getText().toString());
        AppStartTest.saveScreen(select, "merge-select");
        next.performClick();
        AudioMergeActivity2 merge = follow(select, AudioMergeActivity2.class);
        RecyclerView rows = merge.findViewById(R.id.recyclerview);
        // The merge list fills in after loading, so the wait needs both the loader hidden and
        // three rows attached.
        waitFor("the merge list", 10, () -> merge.findViewById(R.id.loading).getVisibility() == View.GONE && rows.getChildCount() == 3);
        AppStartTest.saveScreen(merge, "merge-list");
        TextView current = merge.findViewById(R.id.current_time);
        // Two, three and one are 2, 3 and 1 s long, 6 s in all, shown as 00:06.
        assertEquals("00:06", ((TextView) merge.findViewById(R.id.duration)).getText().toString());

        // the preview plays the queue as one track
        merge.findViewById(R.id.play_pause).performClick();
        // 2.5 s of looper time into playback; the current time shows 00:02, the whole seconds
        // played.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(merge.findViewById(R.id.play_pause).isSelected());
        assertEquals("00:02", current.getText().toString());
        merge.findViewById(R.id.play_pause).performClick();
        assertFalse(merge.findViewById(R.id.play_pause).isSelected());

        // the order chosen: two (2 s), three (3 s), one (1 s): 6 s in all
        File first = render(merge, "merge-render");
        short[] merged = decode(first.getPath());
        // The merged length is 6 s, allowing 0.1 s for codec padding.
        assertEquals(6.0, merged.length / (double) RATE, 0.1);
        // At 1.0 s two plays (0 to 2 s, peak 9000), at 3.5 s three (2 to 5 s, peak 20000), at 5.5
        // s one (5 to 6 s, peak 3000).
        assertLevel(9000, level(merged, 1.0));
        assertLevel(20000, level(merged, 3.5));
        assertLevel(3000, level(merged, 5.5));

        // dragging the first row below the second puts three first
        drag(rows, 0, 1);
        // The queue order lives in the shared EventBus, so the drag is checked there rather than
        // in the rows.
        assertEquals(three.getPath(), app.editor.EventBus.getInstance().getAudioList().get(0).getPath());
        assertEquals(two.getPath(), app.editor.EventBus.getInstance().getAudioList().get(1).getPath());

        // overlap mode with 0.5 s through the play mode dialog, at half the volume
        pause();
        merge.findViewById(R.id.audio_editor_play_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View modeDialog = dialogView(merge, PlayModeDialog.class);
        ViewGroup modes = find(modeDialog, android.widget.RadioGroup.class);
        ((RadioButton) modes.getChildAt(2)).performClick();
        find(modeDialog, SeekBar.class).setProgress(1);
        AppStartTest.findByText(modeDialog, merge.getString(R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The order is now three, two, one; each of the two joins overlaps 0.5 s, so 6 s minus 1 s
        // gives 00:05.
        assertEquals("00:05", ((TextView) merge.findViewById(R.id.duration)).getText().toString());

        // half the volume through the volume dialog
        pause();
        merge.findViewById(R.id.audio_editor_volume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View volumeDialog = dialogView(merge, app.dialog2.SetVolumeDialog.class);
        ((com.prisario.ringtone.view.seekbar.SignSeekBar) volumeDialog.findViewById(R.id.seekBar)).setProgress(50);
        volumeDialog.findViewById(R.id.enter_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File second = render(merge, "merge-render-crossfade");
        // A second render of the same queue writes a new file and does not overwrite the first.
        assertFalse(first.equals(second));
        short[] crossed = decode(second.getPath());
        // each of the two joins overlaps by 0.5 s
        assertEquals(5.0, crossed.length / (double) RATE, 0.1);
        // Three plays at 0 to 3 s, two at 2.5 to 4.5 s, one at 4 to 5 s, all at half volume: at
        // 1.2 s three alone gives 10000, at 3.5 s two alone 4500, at 4.8 s one alone 1500.
        assertLevel(10000, level(crossed, 1.2));
        assertLevel(4500, level(crossed, 3.5));
        assertLevel(1500, level(crossed, 4.8));

        // removing rows through their menu: with one left the merge button is disabled
        for (int left = 2; left >= 1; left--) {
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View menu = dialogView(merge, app.dialog2.PlaylistMenuDialog.class);
            AppStartTest.findByText(menu, merge.getString(R.string.delete_music)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            assertEquals(left, rows.getAdapter().getItemCount());
            assertEquals(left > 1, merge.findViewById(R.id.merge).isEnabled());
        }
        // Removing three and then two from the front of three, two, one leaves one.
        assertEquals(one.getPath(), app.editor.EventBus.getInstance().getAudioList().get(0).getPath());
    }

    /** The render screen with the extras the merge screen sends, opened from the main screen. */
    static AudioRenderActivity openRender(MainActivity main, String name, float volume, float fadeIn, AudioSource... sources) {
        // Builds the intent directly, without going through the pick and merge screens, so each
        // test sets its own sources, name, fade-in and volume.
        Intent intent = new Intent(main, AudioRenderActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("audioSourceList", new ArrayList<>(java.util.Arrays.asList(sources)));
        intent.putExtra("fileName", name);
        intent.putExtra("fadeIn", fadeIn);
        intent.putExtra("fadeOut", 0f);
        intent.putExtra("volume", volume);
        intent.putExtra("playMode", 0);
        intent.putExtra("intervalTime", 0f);
        return open(AudioRenderActivity.class, intent);
    }

    /**
     * Where the render writes the result of the given name.
     */
    static File output(String name) {
        return new File(android.support.v4.media.session.AppHelpers.mergerFolder() + name + ".mp3");
    }

    @Test
    public void eachSourceTakesItsVolumeTimesTheGlobalOneAndTheStartFadesIn() throws Exception {
        MainActivity main = startMain();
        // Two plays at full source volume and one at half, both under a global 0.5 and a 1 s
        // fade-in; 2 s plus 1 s gives the 3 s checked below.
        AudioRenderActivity render = openRender(main, "quiet", 0.5f, 1f, new AudioSource(two.getPath(), 1f), new AudioSource(one.getPath(), 0.5f));
        Intent[] preview = new Intent[1];
        waitFor("the render", 30, () -> (preview[0] = shadowOf(render).getNextStartedActivity()) != null);
        assertEquals(AudioPreviewActivity.class.getName(), preview[0].getComponent().getClassName());

        short[] merged = decode(output("quiet").getPath());
        assertEquals(3.0, merged.length / (double) RATE, 0.1);
        // the fade-in rises over the first second: 0.35 s in it is at 35 %
        assertLevel(9000 / 2 * 35 / 100, level(merged, 0.25));
        // At 1.5 s the fade is over and two plays at 9000 * 0.5 = 4500.
        assertLevel(9000 / 2, level(merged, 1.5));
        // At 2.5 s one plays at 3000 * 0.5 * 0.5 = 750.
        assertLevel(3000 / 4, level(merged, 2.5));
    }

    @Test
    public void stoppingARenderRemovesItsHalfWrittenFile() throws Exception {
        File dir = one.getParentFile();
        // Three 60 s WAVs keep the render going long enough to be stopped while it writes.
        File[] longOnes = {tone(new File(dir, "long1.wav"), 60, 8000), tone(new File(dir, "long2.wav"), 60, 8000), tone(new File(dir, "long3.wav"), 60, 8000)};
        MainActivity main = startMain();
        AudioRenderActivity render = openRender(main, "stopped", 1f, 0f, new AudioSource(longOnes[0].getPath(), 1f),
                new AudioSource(longOnes[1].getPath(), 1f), new AudioSource(longOnes[2].getPath(), 1f));
        TextView progress = render.findViewById(R.id.progressText);
        // Waits until the output file has bytes and the progress shows more than 0 %, so the stop
        // below cuts into a half-written file.
        waitFor("the render to be under way", 30, () -> output("stopped").length() > 0 && progress.getText().length() > 0 && !"0%".contentEquals(progress.getText()));
        AppStartTest.saveScreen(render, "merge-render-progress");

        // Back during a render asks for confirmation instead of closing at once.
        render.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        saveDialog(confirm, "merge-render-stop");
        AppStartTest.findByText(confirm.getWindow().getDecorView(), render.getString(R.string.yes)).performClick();
        // Only once the queue is idle has the render had the chance to delete its file, so the
        // checks below wait for it.
        waitFor("the render to stop", 30, () -> !AudioEditor.getInstance().isBusy());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(render.isFinishing());
        assertFalse("no half file is left", output("stopped").exists());
        assertNull("nothing opens the preview", shadowOf(render).getNextStartedActivity());
    }

    @Test
    public void aSourceThatCannotBeDecodedFailsTheMergeWithoutAFile() throws Exception {
        File broken = new File(one.getParentFile(), "broken.mp3");
        // Plain text under an .mp3 name, which the decoder cannot read.
        java.nio.file.Files.write(broken.toPath(), "not audio".getBytes());
        MainActivity main = startMain();
        AudioRenderActivity render = openRender(main, "failed", 1f, 0f, new AudioSource(one.getPath(), 1f), new AudioSource(broken.getPath(), 1f));
        // The screen finishes itself on failure; the checks below tell that apart from success.
        waitFor("the failure", 30, render::isFinishing);

        assertEquals(render.getString(R.string.convert_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(output("failed").exists());
        assertNull(shadowOf(render).getNextStartedActivity());
        // A failed job does not leave the queue busy.
        assertFalse(AudioEditor.getInstance().isBusy());
    }

    @Test
    public void aMergeStartedWhileAnotherRunsInTheBackgroundWaitsItsTurn() throws Exception {
        File dir = one.getParentFile();
        File long1 = tone(new File(dir, "long1.wav"), 60, 8000);
        File long2 = tone(new File(dir, "long2.wav"), 60, 8000);
        MainActivity main = startMain();
        AudioRenderActivity first = openRender(main, "first", 1f, 0f, new AudioSource(long1.getPath(), 1f), new AudioSource(long2.getPath(), 1f));
        // Sending the render to the background closes the screen, returns to the main screen and
        // shows a tip.
        first.findViewById(R.id.doInBackground).performClick();
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(first.getString(R.string.background_tip), ShadowToast.getTextOfLatestToast());

        // The second render is opened while the first still runs, so it is queued behind it.
        AudioRenderActivity second = openRender(main, "second", 1f, 0f, new AudioSource(two.getPath(), 1f), new AudioSource(one.getPath(), 1f));
        View waiting = second.findViewById(R.id.waitTips);
        View progress = second.findViewById(R.id.progressLayout);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // The tip gives the number of jobs ahead of this one, here 1.
        assertEquals(second.getString(R.string.task_tip, "1"), ((TextView) waiting).getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        AppStartTest.saveScreen(second, "merge-render-waiting");

        // when its turn comes the screen shows its progress, then opens its own result
        waitFor("the second merge to start", 60, () -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.getVisibility());
        Intent[] preview = new Intent[1];
        waitFor("the second merge", 30, () -> (preview[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(output("second").getPath(), ((Audio) preview[0].getParcelableExtra("audio")).getPath());
        // The first job's two 60 s sources give 120 s, and the second job's 2 s and 1 s sources
        // give 3 s, so neither job took the other's output.
        assertEquals(120.0, decode(output("first").getPath()).length / (double) RATE, 0.1);
        assertEquals(3.0, decode(output("second").getPath()).length / (double) RATE, 0.1);
    }
}
