/*
 * Tests the recorder screen against a scripted microphone, from start, pause, resume and save down
 * to the exact samples written to the WAV file, plus discarding and the microphone permission
 * flow. The microphone plays a 440 Hz tone, and the test decides how many samples the shadow
 * AudioRecord may read. setUp installs Microphone as ShadowAudioRecord's source. speakAndRecord
 * then releases samples and waits until every one is read and AudioEditor reports the expected
 * duration. Helpers start the app from the launcher, open RecordActivity with a retry for the
 * static click gate, render screens to PNG files, and parse WAV headers and samples. Uncaught
 * exceptions on other threads go into a static list that noCrash rethrows after each test.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.AppStartTest.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.library.DeviceMediaScanner;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.editor.AudioEditor;
import tool.music.ringtonemaker.R;

/** Job 7: record from the microphone, pause, resume and save; the preview and the records list show the take. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi", shadows = DeviceMediaScanner.class)
public class RecordJobTest {
    /**
     * Granted in setUp for every test; the microphone permission is granted per test, so the
     * permission test can run without it.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * The tone's sample rate and the rate readWav expects in the saved file's header.
     */
    private static final int RATE = 44100;
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Microphone microphone;

    /** The microphone hears a 440 Hz tone; the test decides how many of its samples have been spoken so far. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * spoken counts samples the test has released and heard counts samples the recorder has
         * read; both are volatile because the test thread and the recording thread share them.
         */
        volatile long spoken;
        volatile long heard;

        /**
         * Sample i of the tone at amplitude 12000, computed from an absolute index, so any
         * recorded sample can be recomputed from the point where it was spoken.
         */
        static short sample(long i) {
            return (short) Math.round(12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }

        void speak(double seconds) {
            // 1.5 seconds releases Math.round(1.5 * 44100) = 66150 samples.
            spoken += Math.round(seconds * RATE);
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Gives at most the released but unread samples, and at most what fits in size bytes
            // at 2 bytes each: with size 4096 and 100 unread, n is 100.
            int n = (int) Math.min(spoken - heard, size / 2);
            // With nothing to give it sleeps briefly and returns 0 bytes, so a polling reader does
            // not spin; an interrupt is ignored.
            if (n <= 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException ignored) {
                }
                return 0;
            }
            for (int i = 0; i < n; i++) {
                short s = sample(heard + i);
                // Low byte first, then high byte: 16-bit little-endian PCM.
                data[offset + 2 * i] = (byte) s;
                data[offset + 2 * i + 1] = (byte) (s >> 8);
            }
            heard += n;
            // Returns a count of bytes, not samples, as the source interface expects.
            return 2 * n;
        }
    }

    @Before
    public void setUp() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        microphone = new Microphone();
        // A fresh Microphone each test, starting at 0 spoken and 0 heard, replaces the previous
        // test's source.
        ShadowAudioRecord.setSource(microphone);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void noCrash() {
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in real time until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20-second real-time limit. Each turn advances the looper clock by 10 ms and sleeps 2
        // ms of real time, so the recording thread can make progress.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand back the intent it polled.
        await("an activity started by " + activity.getClass().getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Draws the window as the screen would, frame by frame over half a second (MotionLayout moves on draws). */
    static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Four frames, each advancing the looper by 200 ms and sleeping 150 ms; the bitmap keeps
        // only the last frame's pixels.
        for (int frame = 0; frame < 4; frame++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
            decor.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(150); // MotionLayout times its transition by the real clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return bitmap;
    }

    static void saveScreen(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity);
        // Relative to the working directory, so screenshots land in target/screens of the build.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void clickDialogButton(Activity activity, int textId) {
        // Uses the most recent dialog Robolectric has seen, finds the button by its label, then
        // idles so the click's effects run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        assertTrue(dialog.isShowing());
        View button = findByText(dialog.getWindow().getDecorView(), activity.getString(textId));
        assertNotNull("dialog button " + activity.getString(textId), button);
        button.performClick();
        idle();
    }

    /** WelcomeActivity from the launcher, then MainActivity. */
    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent a launcher tap sends, aimed at WelcomeActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // WelcomeActivity may start MainActivity later, so this waits instead of reading the
        // started intent once.
        Intent main = awaitNextStarted(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /**
     * After a minute on the main screen, taps a tile or drawer item and opens the RecordActivity it
     * starts. The app's 500 ms click gate is a static that outlives a test here (no process restart):
     * the minute keeps this tap clear of other tests' early taps, and when the first tap is swallowed
     * the user taps again half a second later.
     */
    static ActivityController<RecordActivity> openRecord(Activity from, int itemId) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        from.findViewById(itemId).performClick();
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            from.findViewById(itemId).performClick();
            // On the retry, awaitNextStarted allows for a start that comes after the click has
            // returned.
            intent = awaitNextStarted(from);
        }
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The microphone speaks seconds more of the tone, and the recorder takes all of it in (totalMs in all). */
    void speakAndRecord(double seconds, int totalMs) throws InterruptedException {
        // Waits for both conditions: every released sample is read, and the editor's duration has
        // reached totalMs, which counts the whole take including earlier parts.
        microphone.speak(seconds);
        await("recorded " + totalMs + " ms", () -> microphone.heard == microphone.spoken
                && AudioEditor.getInstance().getDuration() >= totalMs);
        idle();
    }

    static File recordFolder() {
        return new File(android.support.v4.media.session.AppHelpers.cutterFolder());
    }

    static File[] takes() {
        // Saved takes are the files starting with Record_; listFiles returns null for a missing
        // folder, which is mapped to an empty array.
        File[] files = recordFolder().listFiles((dir, name) -> name.startsWith("Record_"));
        return files == null ? new File[0] : files;
    }

    /** The samples of a 16-bit mono PCM WAV file, checking its header. */
    static short[] readWav(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            // Header offsets: 22 holds the channel count (mono), 24 the sample rate, 34 the bits
            // per sample, and 40 the data byte count, which must equal the file length minus the
            // 44-byte header.
            assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
            assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
            assertEquals(1, littleShort(header, 22));
            assertEquals(RATE, littleInt(header, 24));
            assertEquals(16, littleShort(header, 34));
            int length = littleInt(header, 40);
            assertEquals(file.length() - 44, length);
            byte[] data = new byte[length];
            in.readFully(data);
            // Two bytes per sample, so a 220500-byte data chunk gives 110250 samples.
            short[] samples = new short[length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) littleShort(data, 2 * i);
            }
            return samples;
        }
    }

    /** The device's decoder reads a WAV's length from its header. */
    static void deviceCanPlay(File wav) throws Exception {
        // Computed in long before dividing: 110250 samples gives 110250 * 1000 / 44100 = 2500 ms.
        int ms = (int) (readWav(wav).length * 1000L / RATE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static int littleShort(byte[] b, int at) {
        // The low byte is masked and the high byte is sign-extended, so the result is a signed
        // 16-bit value: bytes 0x18 and 0xFC give -1000.
        return (b[at] & 0xff) | (b[at + 1] << 8);
    }

    static int littleInt(byte[] b, int at) {
        // All four bytes are masked; a top byte of 0x80 or more lands in the sign bit and makes
        // the int negative.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    // ---------------------------------------------------------------- the job

    @Test
    public void recordPauseResumeAndSaveOpensThePreviewAndListsTheTake() throws Exception {
        // Granted before the screen opens, so the first tap starts recording instead of asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        ActivityController<RecordActivity> controller = openRecord(main, R.id.record_view);
        RecordActivity record = controller.get();
        saveScreen(record, "record_start");
        View startPause = record.findViewById(R.id.record_start_pause);
        View pauseResume = record.findViewById(R.id.record_stop);
        TextView duration = record.findViewById(R.id.record_duration);
        // The pause/resume button stays disabled until a recording has started.
        assertFalse(pauseResume.isEnabled());

        startPause.performClick();
        idle();
        assertTrue(AudioEditor.getInstance().isStarted());
        assertTrue(startPause.isSelected());
        assertTrue(pauseResume.isEnabled());
        speakAndRecord(1.5, 1500);
        assertTrue(pauseResume.isSelected());
        saveScreen(record, "record_recording");
        // During recording the MotionLayout has reached record_end; it moves only while saveScreen
        // draws frames.
        assertEquals(R.id.record_end, record.motionLayout.getCurrentState());

        pauseResume.performClick();
        idle();
        assertFalse(AudioEditor.getInstance().isRecording());
        assertFalse(pauseResume.isSelected());
        // After 1.5 seconds of recorded tone the paused duration text begins with 00:01:.
        assertTrue(duration.getText().toString(), duration.getText().toString().startsWith("00:01:"));
        // the microphone is not read while paused, and what it hears then is lost
        microphone.speak(0.3);
        Thread.sleep(50);
        assertEquals(RATE * 3 / 2, microphone.heard);
        assertEquals(1500, AudioEditor.getInstance().getDuration());
        // The test marks the paused samples as heard so that reading resumes after them; before is
        // that resume point, 66150 + 13230 = 79380.
        microphone.heard = microphone.spoken;
        long before = microphone.spoken;

        pauseResume.performClick();
        idle();
        assertTrue(AudioEditor.getInstance().isRecording());
        // 2500 is the total for the whole take: 1.5 seconds before the pause plus 1.0 second after
        // it.
        speakAndRecord(1.0, 2500);
        assertEquals(2500, AudioEditor.getInstance().getDuration());

        // Stopping saves the take and starts the preview, which may happen after the click
        // returns.
        startPause.performClick();
        Intent preview = awaitNextStarted(record);
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertFalse(AudioEditor.getInstance().isStarted());
        assertFalse(startPause.isSelected());
        // Drawing frames lets the MotionLayout run back to record_start.
        draw(record);
        assertEquals(R.id.record_start, record.motionLayout.getCurrentState());

        // the take: 2.5 s of the tone, without the 0.3 s spoken while paused
        File[] files = takes();
        assertEquals(1, files.length);
        short[] samples = readWav(files[0]);
        // 2.5 seconds at 44100 is 110250 samples.
        assertEquals(RATE * 5 / 2, samples.length);
        for (int i = 0; i < samples.length; i++) {
            // The first 66150 samples match indices from 0; later ones are shifted past the 13230
            // skipped while paused, so sample 66150 must equal tone index 79380.
            long spokenAt = i < RATE * 3 / 2 ? i : i + (before - RATE * 3 / 2);
            if (samples[i] != Microphone.sample(spokenAt)) {
                throw new AssertionError("sample " + i + ": " + samples[i] + " != " + Microphone.sample(spokenAt));
            }
        }
        Audio audio = preview.getParcelableExtra("audio");
        assertEquals(files[0].getAbsolutePath(), audio.getPath());
        assertEquals(2500, audio.getDuration());
        assertEquals(data.AudioRepository2.TYPE_RECORD, audio.getType());

        // the preview screen shows it and plays it
        deviceCanPlay(files[0]);
        AudioPreviewActivity previewActivity = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup().get();
        idle();
        saveScreen(previewActivity, "record_preview");
        assertEquals(files[0].getName(), previewActivity.titleText.getText().toString());
        String info = ((TextView) previewActivity.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.startsWith("00:02 | "));

        // the output menu of the preview opens the records tab, which lists the take
        previewActivity.findViewById(R.id.toolbar).findViewById(R.id.menu_output).performClick();
        Intent output = awaitNextStarted(previewActivity);
        assertEquals(1, output.getIntExtra("outType", 0));
        AudioOutputActivity outputActivity = Robolectric.buildActivity(AudioOutputActivity.class, output).setup().get();
        // The records tab loads asynchronously, so the test waits until its fragment exists and
        // lists the take's title.
        await("the records tab lists the take", () -> outputActivity.getCurrentFragment() != null
                && findByText(outputActivity.getCurrentFragment().getView(), audio.getTitle()) != null);
        saveScreen(outputActivity, "record_output_records");
        RecyclerView list = (RecyclerView) outputActivity.getCurrentFragment().getView();
        // The list holds exactly this one take.
        assertEquals(1, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- the recorder's rules

    /** Under one second the save is refused; discard asks first, "no" resumes, "yes" leaves no file; back asks the same. */
    @Test
    public void tooShortIsRefusedAndDiscardingLeavesNoFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        // Opens the recorder from the drawer entry, where the first test used the tile.
        ActivityController<RecordActivity> controller = openRecord(main, R.id.sliding_menu_record);
        RecordActivity record = controller.get();
        View startPause = record.findViewById(R.id.record_start_pause);
        TextView duration = record.findViewById(R.id.record_duration);

        startPause.performClick();
        draw(record);
        // Half a second is under the one-second minimum, so the save below is refused.
        speakAndRecord(0.5, 500);
        startPause.performClick();
        idle();
        // The refusal shows a toast, keeps recording and writes no file.
        assertEquals(record.getString(R.string.record_error_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(AudioEditor.getInstance().isStarted());
        assertTrue(AudioEditor.getInstance().isRecording());
        assertEquals(0, takes().length);

        // discard, answered "no": the recording goes on
        record.findViewById(R.id.record_discard).performClick();
        idle();
        assertFalse(AudioEditor.getInstance().isRecording());
        clickDialogButton(record, R.string.no);
        assertTrue(AudioEditor.getInstance().isRecording());
        // The total is now 1000 ms: 500 ms before the question and 500 ms after.
        speakAndRecord(0.5, 1000);

        // discard, answered "yes": nothing is kept and the screen is back at its start
        record.findViewById(R.id.record_discard).performClick();
        idle();
        clickDialogButton(record, R.string.yes);
        assertFalse(AudioEditor.getInstance().isStarted());
        assertEquals(0, takes().length);
        // Discarding also removes temp_record.pcm from the cache folder.
        assertFalse(new File(android.support.v4.media.session.AppHelpers.cacheFolder(), "temp_record.pcm").exists());
        assertEquals("00:00:00", duration.getText().toString());
        assertFalse(startPause.isSelected());
        draw(record);
        assertEquals(R.id.record_start, record.motionLayout.getCurrentState());
        // No preview is started after a discard.
        assertNull(shadowOf(record).getNextStartedActivity());

        // a new take, then back: the same question, and "yes" discards it and leaves the screen
        startPause.performClick();
        speakAndRecord(0.2, 200);
        // Back with a take in progress asks the same question, and the screen stays until "yes" is
        // chosen.
        record.onBackPressed();
        idle();
        assertFalse(record.isFinishing());
        clickDialogButton(record, R.string.yes);
        assertTrue(record.isFinishing());
        assertFalse(AudioEditor.getInstance().isStarted());
        assertEquals(0, takes().length);
        controller.pause().stop().destroy();
    }

    /** Without the microphone permission the tap asks for it; a refusal offers the settings, or asks again after a rationale. */
    @Test
    public void refusedPermissionAsksAgainAndNeverRecords() throws Exception {
        // The microphone permission is never granted in this test.
        MainActivity main = startMain();
        ActivityController<RecordActivity> controller = openRecord(main, R.id.record_view);
        RecordActivity record = controller.get();
        String[] mic = {Manifest.permission.RECORD_AUDIO};

        record.findViewById(R.id.record_start_pause).performClick();
        idle();
        // The tap requests only RECORD_AUDIO, with request code 12306, and starts nothing.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(record).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(12306, shadowOf(record).getLastRequestedPermission().requestCode);
        assertFalse(AudioEditor.getInstance().isStarted());

        // refused for good: the settings dialog, whose button opens the app's settings
        record.onRequestPermissionsResult(12306, mic, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.permissions_contact_ask_again)));
        clickDialogButton(record, R.string.left_menu_setting);
        Intent settings = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // refused once: the rationale, whose "ok" asks again
        shadowOf(record.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        record.onRequestPermissionsResult(12306, mic, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.permissions_contact_ask)));
        Object firstRequest = shadowOf(record).getLastRequestedPermission();
        clickDialogButton(record, R.string.ok);
        // A new request object, not the earlier one, shows that OK asked again.
        assertNotSame(firstRequest, shadowOf(record).getLastRequestedPermission());
        assertEquals(12306, shadowOf(record).getLastRequestedPermission().requestCode);
        assertFalse(AudioEditor.getInstance().isStarted());
        assertEquals(0, takes().length);
        controller.pause().stop().destroy();
    }
}
