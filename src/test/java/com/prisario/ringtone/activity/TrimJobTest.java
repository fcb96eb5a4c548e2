/*
 * Drives the app's trim flow end to end under Robolectric, from the launcher to saved clips, and
 * checks the audio that comes out as well as the screens. Each test starts from setUp, which
 * writes the same rising-pitch tone as an MP3 and a WAV, registers both with a fake media store
 * and tells the shadow media player their lengths. The tests then tap through the screens, pumping
 * the main looper and waiting in real time for worker threads. Saved clips are decoded back to
 * 44.1 kHz stereo PCM and compared with the source by exact sample difference, correlation or RMS.
 * Taps must be spaced in looper time, and any crash on another thread fails the test in noCrash.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.AppStartTest.findByText;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.FFmpegAudio;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.library.MediaStoreProvider;
import com.prisario.ringtone.model.soundclip.AudioWaveView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.dialog2.SaveClipFragment;
import app.fragment.TrimTipsFragment;
import tool.music.ringtonemaker.R;

/** Jobs 1, 23 and 24: trim an audio and save the clip, open an audio from another app, the trim guides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class TrimJobTest {
    /**
     * Sample rate both of the written sources and of every decode, so a frame index is seconds
     * times RATE: 2 s is frame 88200.
     */
    private static final int RATE = 44100;
    /**
     * Length of each source; the PCM array holds RATE * SECONDS = 441000 frames, which is 882000
     * shorts.
     */
    private static final int SECONDS = 10;
    /**
     * Granted before each test so the library screens can read media and post notifications
     * without a permission prompt.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Filled by the default uncaught-exception handler from any thread and read by the test
     * thread, hence a copy-on-write list rather than a plain ArrayList.
     */
    private static final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Counts the tests run in this JVM; setUp advances the looper clock by this many hours.
     */
    private static int runs;
    /**
     * Both files are rewritten by every setUp and hold the same 10 s of audio in two formats.
     */
    private File mp3;
    private File wav;

    @Before
    public void setUp() throws Exception {
        // The app's double-tap gate keeps the time of the last tap in a static field, which outlives
        // a test while the device clock starts again: each test taps in an hour of its own.
        shadowOf(Looper.getMainLooper()).idleFor(++runs, TimeUnit.HOURS);
        // Cleared before the handler is installed so crashes from an earlier test cannot fail this
        // one.
        crashes.clear();
        // Sends exceptions from worker threads into crashes instead of letting them vanish;
        // noCrash turns the first one into a failure after the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Runtime permissions must be held before any screen starts, otherwise the library would
        // find no audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Routes media store queries made through the content resolver to MediaStoreProvider, so
        // the app sees only the two files added below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The device's media player knows the length of every file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(TrimJobTest::mediaInfo);
        // The Tones folder is also one of the folders mediaInfo searches, so the sources must be
        // written there.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Tones");
        dir.mkdirs();
        mp3 = new File(dir, "tone.mp3");
        wav = new File(dir, "chirp.wav");
        // Both files come from the same samples, so a clip of either can be checked against the
        // decoded source frame by frame.
        writeMp3(mp3, source());
        writeWav(wav, source());
        // Each entry gets a 10000 ms duration and a date added in seconds since the epoch.
        MediaStoreProvider.add(mp3, "tone", "Test", SECONDS * 1000, System.currentTimeMillis() / 1000);
        MediaStoreProvider.add(wav, "chirp", "Test", SECONDS * 1000, System.currentTimeMillis() / 1000);
    }

    /** The length of a file the app plays: the sources, the outputs, the temporary files. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // A DataSource does not give back its path here, so the method builds a DataSource for
        // every candidate file and compares them until one matches.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        java.util.ArrayList<File> files = new java.util.ArrayList<>();
        // Three places are searched: the sources, the cutter output folder (output("") is the
        // folder itself) and the app's cache for temporary files.
        for (File dir : new File[]{new File(music, "Tones"), output(""), RuntimeEnvironment.getApplication().getCacheDir()}) {
            File[] list = dir.listFiles();
            // listFiles returns null for a folder that does not exist yet, such as the output
            // folder before the first save.
            if (list != null) {
                files.addAll(java.util.Arrays.asList(list));
            }
        }
        for (File file : files) {
            if (DataSource.toDataSource(file.getAbsolutePath()).equals(source)) {
                app.audio.AudioPlayInfo info = app.audio.AudioPlayInfo.read(file.getAbsolutePath());
                // The duration is read from the file by the app's own reader; a file it cannot
                // read gets no media info, and the preparation delay is zero.
                return info == null ? null : new ShadowMediaPlayer.MediaInfo(info.getDuration(), 0);
            }
        }
        // Sources outside the three folders have no info.
        return null;
    }

    @After
    public void noCrash() {
        // The loop throws on the first recorded crash, so at most one is reported, with the crash
        // as the cause.
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    // ---- the run's audio ----------------------------------------------------------------------

    /** 10 s of stereo 16-bit PCM whose pitch rises with time, so every part of it differs. */
    private static short[] source() {
        // Two shorts per frame, left then right.
        short[] pcm = new short[RATE * SECONDS * 2];
        double phase = 0;
        for (int i = 0; i < RATE * SECONDS; i++) {
            double t = i / (double) RATE;
            // Phase is summed step by step with the current frequency 220 + 40t Hz, which keeps
            // the wave continuous while the pitch rises from 220 Hz at 0 s to 620 Hz at 10 s; at 5
            // s it is 420 Hz, so any 1 s stretch can be told from the others.
            phase += 2 * Math.PI * (220 + 40 * t) / RATE;
            // An amplitude of 12000 stays well under the 16-bit limit of 32767, so volume and fade
            // changes never clip.
            short v = (short) (12000 * Math.sin(phase));
            // Both channels get the same value, which is why the comparison helpers read only the
            // left samples.
            pcm[2 * i] = v;
            pcm[2 * i + 1] = v;
        }
        return pcm;
    }

    private static byte[] bytes(short[] pcm) {
        // Two bytes per sample in little-endian order, the layout of 16-bit PCM in WAV and the
        // layout fed to the encoder.
        ByteBuffer buffer = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(pcm);
        return buffer.array();
    }

    private static void writeMp3(File file, short[] pcm) throws IOException {
        // The container format is taken from the file's extension; the encoder gets 44.1 kHz, 2
        // channels and 128000 bits per second.
        try (FFmpegAudio.Encoder encoder = new FFmpegAudio.Encoder(file.getPath(), FFmpegAudio.formatOf(file.getPath()), RATE, 2, 128000)) {
            // The count passed is frames, half the number of shorts.
            encoder.write(bytes(pcm), pcm.length / 2);
            // finish runs before try-with-resources closes the encoder.
            encoder.finish();
        }
    }

    private static void writeWav(File file, short[] pcm) throws IOException {
        byte[] data = bytes(pcm);
        // The standard 44-byte header of a PCM WAV file: a RIFF chunk, a 16-byte fmt chunk and the
        // data chunk header.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the samples.
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        // Format 1 is plain PCM with 2 channels; the byte rate is RATE * 4 = 176400 and the block
        // align is 4 because a frame is two 16-bit samples.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        // The data chunk length is the sample bytes alone, 1764000 for 10 s.
        header.put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }

    /** Interleaved stereo samples of the file at 44.1 kHz, decoded to the end. */
    static short[] decode(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The decoder is asked for 44.1 kHz stereo whatever the file holds, so every result lines
        // up with the source frame by frame.
        try (FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(file.getPath(), RATE, 2)) {
            // Room for 4096 frames of 4 bytes each, the count asked of each read.
            byte[] buffer = new byte[4096 * 4];
            int n;
            // read returns a number of frames; the loop stops when it returns zero or less.
            while ((n = decoder.read(buffer, 4096)) > 0) {
                // Frames become bytes at 4 per stereo frame.
                out.write(buffer, 0, n * 4);
            }
        }
        // Two bytes per short; the bytes are read back little-endian as they were written.
        short[] pcm = new short[out.size() / 2];
        ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    static int durationMs(short[] pcm) {
        // Shorts are halved to frames with integer division before the conversion; 132300 shorts
        // make 66150 frames, which is 1500 ms.
        return (int) Math.round(pcm.length / 2 * 1000.0 / RATE);
    }

    /** Largest difference of left samples between a (from frame aFrom) and b (from frame bFrom) over frames. */
    static int maxDiff(short[] a, int aFrom, short[] b, int bFrom, int frames) {
        // A result of 0 means the two ranges are sample-exact, which the WAV tests require since
        // WAV output passes through no lossy codec.
        int max = 0;
        for (int i = 0; i < frames; i++) {
            // Indices are frames, so 2 * frame reads the left sample of each pair; both ranges
            // must lie inside their arrays.
            max = Math.max(max, Math.abs(a[2 * (aFrom + i)] - b[2 * (bFrom + i)]));
        }
        return max;
    }

    /** Normalised correlation of left samples of a and b over frames. */
    static double correlation(short[] a, int aFrom, short[] b, int bFrom, int frames) {
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < frames; i++) {
            double x = a[2 * (aFrom + i)], y = b[2 * (bFrom + i)];
            ab += x * y;
            aa += x * x;
            bb += y * y;
        }
        // The result is 1 for the same waveform at any gain and near 0 for unrelated audio; the
        // tiny constant keeps two silent ranges from dividing zero by zero.
        return ab / Math.sqrt(aa * bb + 1e-9);
    }

    static double rms(short[] pcm, int fromFrame, int frames) {
        double sum = 0;
        for (int i = fromFrame; i < fromFrame + frames; i++) {
            // Only the left channel counts, as in the other helpers; a zero frame count gives NaN.
            sum += (double) pcm[2 * i] * pcm[2 * i];
        }
        return Math.sqrt(sum / frames);
    }

    // ---- running the screens ------------------------------------------------------------------

    static void idle() {
        // Runs the main-looper tasks that fall due within 50 ms of shadow time; the app's delayed
        // work only runs when this clock moves.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (with real time for the worker threads) until the condition holds. */
    static boolean await(BooleanSupplier condition, long seconds) throws InterruptedException {
        // The deadline is in real time because worker threads run on the real clock, while the
        // looper clock only moves through idle.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short sleep gives worker threads real time to run between polls.
            Thread.sleep(10);
        }
        // One last check after the deadline, so a condition met at the very end still counts.
        return condition.getAsBoolean();
    }

    /** A tap as a user makes it: not within the app's double-tap gate after the previous one. */
    static void tap(View view) {
        // 600 ms of looper time puts the tap past the app's double-tap gate; without it a second
        // tap soon after the first could be dropped.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        // performClick returns false when the view has no click listener, so a view that ignores
        // taps fails here.
        assertTrue(view.performClick());
        idle();
    }

    static Intent awaitNextStarted(Activity activity, long seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // array instead of calling it twice; the result is null if nothing starts in time.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    static void saveScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        saveView(decor, activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels, name);
    }

    static void saveView(View view, int w, int h, String name) throws Exception {
        // The view is measured and laid out at exact screen size before drawing, so a view that
        // has not been through a layout pass still renders at full size.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run; the PNGs are only written, never
        // compared.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void saveDialog(DialogFragment dialog, String name) throws Exception {
        // A dialog has its own window, so its decor view is drawn at the size of the activity's
        // display.
        View decor = dialog.getDialog().getWindow().getDecorView();
        android.util.DisplayMetrics metrics = dialog.requireActivity().getResources().getDisplayMetrics();
        saveView(decor, metrics.widthPixels, metrics.heightPixels, name);
    }

    /** From the launcher to the main screen. */
    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same action and category the launcher uses, made explicit for WelcomeActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // The welcome screen starts the main screen on its own; up to 20 s of real time is
        // allowed, and a null here fails on the next line.
        Intent main = awaitNextStarted(welcome, 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    static RecyclerView.ViewHolder findRow(RecyclerView list, String title) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findByText(row, title) != null) {
                return list.getChildViewHolder(row);
            }
        }
        return null;
    }

    /** Main screen, cutter tile, the library row of the title: the trim screen it opens, with its wave loaded. */
    static AudioTrimActivity openTrimFromLibrary(String title) throws Exception {
        MainActivity main = startMain();
        // The cutter tile on the main screen opens the library.
        tap(main.findViewById(R.id.cutter_view));
        Intent select = awaitNextStarted(main, 5);
        assertEquals(AudioSelectActivity.class.getName(), select.getComponent().getClassName());
        AudioSelectActivity library = Robolectric.buildActivity(AudioSelectActivity.class, select).setup().get();
        RecyclerView list = library.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        assertTrue("the library lists " + title, await(() -> {
            // The list is laid out at 800 by 1600 on every poll, because rows bound after the
            // library finishes loading only become children after a layout pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            return (row[0] = findRow(list, title)) != null;
        }, 10));
        saveScreen(library, "trim_library");
        // Tapping the row's item view is what a user's tap on the row does.
        tap(row[0].itemView);
        Intent trim = awaitNextStarted(library, 5);
        assertEquals(AudioTrimActivity.class.getName(), trim.getComponent().getClassName());
        return openTrim(trim);
    }

    static AudioTrimActivity openTrim(Intent intent) throws Exception {
        AudioTrimActivity activity = Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
        // Loaded means the wave reports a duration and the loading view has gone; both are checked
        // because either alone may change first.
        assertTrue("the wave loads", await(() -> waveOf(activity).getDuration() > 0
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE, 20));
        return activity;
    }

    static AudioWaveView waveOf(Activity activity) {
        return activity.findViewById(R.id.waveform);
    }

    /** Types a time into a field and presses the keyboard's done key. */
    static void typeTime(Activity activity, int fieldId, String text) {
        EditText field = activity.findViewById(fieldId);
        // The field gets focus first, as it would when a user taps it before typing.
        field.requestFocus();
        field.setText(text);
        // The done key is the step that makes the app read the text; setText alone does not move
        // the selection.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    static void select(Activity activity, String start, String end) {
        // The end goes first, so when the selection moves later, as it does in the loop of saves,
        // the new start is never typed while it lies past the old end.
        typeTime(activity, R.id.audio_editor_end_time, end);
        typeTime(activity, R.id.audio_editor_start_time, start);
    }

    static <T extends Fragment> T shown(AudioTrimActivity activity, Class<T> type) {
        // Fragments committed by a tap are only listed once pending transactions have run; this
        // returns the first fragment of the type, or null.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Save, the name typed into the save dialog, OK: the screen the saved clip opens. */
    static Intent saveAs(AudioTrimActivity activity, String name) throws Exception {
        tap(activity.findViewById(R.id.menu_save));
        // The dialog is a fragment on the trim screen, found through its fragment manager.
        SaveClipFragment dialog = shown(activity, SaveClipFragment.class);
        assertNotNull("the save dialog shows", dialog);
        EditText field = dialog.getDialog().findViewById(R.id.save_edit);
        field.setText(name);
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        // The next started activity is the preview of the saved clip; up to 30 s of real time is
        // allowed, and null comes back if nothing starts.
        return awaitNextStarted(activity, 30);
    }

    /** The trim screen as a library row opens it (AudioTrimActivity.start), the app already running. */
    static AudioTrimActivity openTrimDirect(String title) throws Exception {
        // The app goes through the launcher first; the audio handed to the trim screen comes from
        // the app's repository, as a library row would pass it.
        startMain();
        // The first audio whose title matches is used; no match fails below.
        for (Audio audio : data.AudioRepository2.getInstance().getAllAudios()) {
            if (title.equals(audio.getTitle())) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class).putExtra("audio", audio);
                AudioTrimActivity activity = openTrim(intent);
                // The first trim shows the tips; back closes them.
                if (shown(activity, TrimTipsFragment.class) != null) {
                    // Popping the back stack closes the tips the way back does, leaving the trim
                    // screen ready for input.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                }
                return activity;
            }
        }
        throw new AssertionError("no audio " + title);
    }

    /** The windows on screen (activities, dialogs, popups), last shown last. */
    static List<View> windows() {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        // WindowManagerGlobal holds the root view of every attached window, which reaches popups
        // and dialogs that the activity's own view tree does not contain.
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            views.add(global.getRootView(name));
        }
        return views;
    }

    /** Taps the entry of the trim screen's More menu. */
    static void menu(AudioTrimActivity activity, int titleRes) {
        tap(activity.findViewById(R.id.menu_more));
        pick(activity.getString(titleRes));
    }

    /** Taps the entry of the popup list on top, whose text must read well on the popup. */
    static void pick(String text) {
        List<View> shown = windows();
        // Windows are searched from the last shown, so the topmost popup list is used first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.widget.ListView list = findList(shown.get(i));
            if (list != null) {
                for (int p = 0; p < list.getAdapter().getCount(); p++) {
                    // A fresh item view is built from the adapter rather than reading the list's
                    // children, so entries are found even if the popup list was never laid out.
                    View item = list.getAdapter().getView(p, null, list);
                    TextView label = (TextView) findByText(item, text);
                    if (label != null) {
                        View popup = list;
                        // Walks up from the list to the first ancestor whose background is a
                        // GradientDrawable, taken as the popup's surface colour.
                        while (!(popup.getBackground() instanceof android.graphics.drawable.GradientDrawable)) {
                            popup = (View) popup.getParent();
                        }
                        int back = ((android.graphics.drawable.GradientDrawable) popup.getBackground()).getColor().getDefaultColor();
                        // The contrast ratio of the WCAG standard: relative luminances plus 0.05,
                        // lighter over darker; black on white gives 1.05 / 0.05 = 21.
                        double contrast = (luminance(label.getCurrentTextColor()) + 0.05) / (luminance(back) + 0.05);
                        // Taking the larger of the ratio and its inverse makes it independent of
                        // which colour is lighter; 4.5 is the WCAG minimum for normal text.
                        assertTrue(text + " reads on its popup", Math.max(contrast, 1 / contrast) >= 4.5);
                        // The click goes through the list, so the popup's item listener runs as on
                        // a real tap.
                        list.performItemClick(item, p, list.getAdapter().getItemId(p));
                        idle();
                        return;
                    }
                }
            }
        }
        // Reached only when no popup list on screen has an entry with the text.
        throw new AssertionError("no menu entry " + text);
    }

    static double luminance(int color) {
        double sum = 0;
        // Weights of red, green and blue in relative luminance as WCAG defines it.
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // i = 0 reads bits 16 to 23 (red), i = 1 bits 8 to 15 (green), i = 2 bits 0 to 7
            // (blue); alpha is ignored.
            double c = ((color >> (16 - 8 * i)) & 0xFF) / 255.0;
            // Each channel is turned from sRGB into linear light before weighting; white gives 1.0
            // and black 0.0.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    static android.widget.ListView findList(View view) {
        // Depth-first: the first ListView met in child order is returned.
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File output(String name) {
        // The name is appended to the folder string with no separator added, and output("") is the
        // folder itself.
        return new File(android.support.v4.media.session.AppHelpers.cutterFolder() + name);
    }

    // ---- job 1 --------------------------------------------------------------------------------

    @Test
    public void trimJobSavesTheSelectionOfTheMp3AndOpensItInThePreview() throws Exception {
        AudioTrimActivity activity = openTrimFromLibrary("tone");
        // 30 ms of slack around the registered 10 s, because the MP3's decoded length need not be
        // exact.
        assertEquals(10000, waveOf(activity).getDuration(), 30);
        // the tips of the first trim, closed with back
        assertNotNull(shown(activity, TrimTipsFragment.class));
        activity.onBackPressed();
        idle();
        assertNull(shown(activity, TrimTipsFragment.class));
        select(activity, "00:02.0", "00:05.0");
        assertEquals(2000, waveOf(activity).getStartTime());
        assertEquals(5000, waveOf(activity).getEndTime());
        // The length field shows the selection, 5.0 - 2.0 = 3.0 s.
        assertEquals("00:03.0", ((TextView) activity.findViewById(R.id.audio_editor_length)).getText().toString());
        saveScreen(activity, "trim_editor");

        Intent preview = saveAs(activity, "clip");
        assertNotNull("the saved clip opens", preview);
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Audio saved = preview.getParcelableExtra("audio");
        File file = output("clip.mp3");
        // The preview receives the saved file itself, at the cutter folder path.
        assertEquals(file.getAbsolutePath(), saved.getPath());
        assertTrue(file.exists());

        short[] clip = decode(file);
        short[] source = decode(mp3);
        // 27 ms is just over one MP3 frame of 1152 samples (26.1 ms at 44.1 kHz), the amount by
        // which an MP3 round trip can differ in length.
        assertEquals(3000, durationMs(clip), 27);
        // the whole clip but its first and last codec frames matches 2.0-5.0 s of the source
        assertTrue(correlation(clip, 1152, source, 2 * RATE + 1152, 3 * RATE - 2 * 1152) > 0.98);

        ActivityController<AudioPreviewActivity> controller = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup();
        AudioPreviewActivity previewScreen = controller.get();
        idle();
        assertEquals(file.getName(), ((TextView) previewScreen.findViewById(R.id.title)).getText().toString());
        saveScreen(previewScreen, "trim_saved_preview");
        View play = previewScreen.findViewById(R.id.play_pause);
        // getCurrent gives the state drawable's current image, so a change after the tap shows the
        // button switched to pause.
        android.graphics.drawable.Drawable idleIcon = ((android.widget.ImageView) play).getDrawable().getCurrent();
        tap(play);
        assertTrue("the button shows pause while the clip plays", ((android.widget.ImageView) play).getDrawable().getCurrent() != idleIcon);
        // The second tap stops playback before the set-as checks.
        tap(play);

        // the clip is the media entry that set-as gives the phone, after the settings grant
        Uri entry = PreviewSetAsJobTest.entry(saved);
        // The media entry must point at the saved file's path.
        try (Cursor c = previewScreen.getContentResolver().query(entry, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getAbsolutePath(), c.getString(0));
        }
        // Without the write-settings grant, setting a ringtone sends the user to the system
        // settings screen instead.
        PreviewSetAsJobTest.allowWriteSettings(false);
        tap(previewScreen.findViewById(R.id.set_call));
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(previewScreen).getNextStartedActivity().getAction());
        PreviewSetAsJobTest.allowWriteSettings(true);
        // Coming back from the settings screen is played out as a full pause-stop-restart cycle,
        // so the grant is read again on resume.
        controller.pause().stop().restart().start().resume();
        idle();
        tap(previewScreen.findViewById(R.id.set_notification));
        tap(previewScreen.findViewById(R.id.set_alarm));
        // All three default sounds must now be the clip's media entry; set_call was tapped while
        // denied, so the ringtone default is checked too.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals(entry, PreviewSetAsJobTest.defaultUri(type));
        }
    }

    @Test
    public void savedClipsAreListedAsAudioAtOnceAndEachSaveOpensOnePreview() throws Exception {
        AudioTrimActivity first = openTrimFromLibrary("tone");
        // Back closes the tips shown on the first trim, leaving the trim screen open.
        first.onBackPressed();
        idle();
        for (int i = 1; i <= 5; i++) {
            // Saves i = 1 to 5 select 00:0i.0 to 00:0(i+2).0, two seconds each, up to 05.0 to
            // 07.0; the times stay single digits so the strings are valid.
            select(first, "00:0" + i + ".0", "00:0" + (i + 2) + ".0");
            tap(first.findViewById(R.id.menu_save));
            SaveClipFragment dialog = shown(first, SaveClipFragment.class);
            // the type picked in the save dialog names the file; the clip stays a clip
            tap(dialog.getDialog().findViewById(R.id.ringtone_type));
            // The second save picks notification and the others alarm, so both types appear among
            // the outputs.
            pick(first.getString(i == 2 ? R.string.set_notifaction : R.string.set_alarm));
            ((EditText) dialog.getDialog().findViewById(R.id.save_edit)).setText("piece" + i);
            tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
            Intent preview = awaitNextStarted(first, 30);
            assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
            // Each preview is started so the app goes on as it would after a real save.
            Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup();
            idle();
        }

        // another trim while the first trim screen is still open under it: the save opens one preview
        AudioTrimActivity second = openTrimDirect("chirp");
        Intent preview = saveAs(second, "other");
        // The extension follows the source: a WAV source gives a WAV clip.
        assertEquals("other.wav", new File(((Audio) preview.getParcelableExtra("audio")).getPath()).getName());
        idle();
        // One save must start exactly one preview even with two trim screens alive.
        assertNull("one preview", shadowOf(second).getNextStartedActivity());
        Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup();

        AudioOutputActivity outputs = OutputFilesJobTest.openOutputs(startMain());
        for (String name : List.of("other", "piece1", "piece2", "piece3", "piece4", "piece5")) {
            OutputFilesJobTest.row(outputs, name);
        }
        // Five pieces plus the other clip make six; each counts as audio whatever ringtone type it
        // was saved as.
        assertEquals(6, OutputFilesJobTest.names(outputs).size());
        assertEquals("Audio", OutputFilesJobTest.text(OutputFilesJobTest.row(outputs, "piece2"), R.id.list_item_text_size));
        com.google.android.material.tabs.TabLayout tabs = outputs.findViewById(R.id.tab_layout);
        // The second tab is expected to list none of these clips.
        tabs.getTabAt(1).view.performClick();
        OutputFilesJobTest.assertNames(outputs, List.of());
    }

    @Test
    public void cuttingOutTheMiddleOfTheWavLeavesTheOtherSevenSeconds() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        // Middle mode removes the selection and keeps the rest, so 2.0 to 5.0 of 10 s leaves 7.0
        // s.
        tap(activity.findViewById(R.id.audio_editor_mode_middle));
        select(activity, "00:02.0", "00:05.0");
        assertEquals("00:07.0", ((TextView) activity.findViewById(R.id.audio_editor_length)).getText().toString());

        Intent preview = saveAs(activity, "middle");
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        short[] clip = decode(output("middle.wav"));
        short[] source = decode(wav);
        // A WAV clip must match in length to the millisecond, since no codec pads it.
        assertEquals(7000, durationMs(clip));
        // The clip's first 2 s equal the source's first 2 s sample for sample.
        assertEquals(0, maxDiff(clip, 0, source, 0, 2 * RATE));
        // Clip frames from 2 s on equal the source from 5 s on, for the remaining 5 s.
        assertEquals(0, maxDiff(clip, 2 * RATE, source, 5 * RATE, 5 * RATE));
    }

    @Test
    public void aFadeInMakesTheClipRiseFromSilence() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        select(activity, "00:02.0", "00:05.0");
        tap(activity.findViewById(R.id.audio_editor_fade));
        app.dialog2.FadeSettingDialog fade = shown(activity, app.dialog2.FadeSettingDialog.class);
        // Ten presses take the fade-in from 0 to 1.0 s, so each press adds a tenth of a second.
        for (int i = 0; i < 10; i++) {
            fade.getDialog().findViewById(R.id.fade_in_add_iv).performClick();
        }
        assertEquals("1.0s", ((TextView) fade.getDialog().findViewById(R.id.fade_in)).getText().toString());
        saveDialog(fade, "trim_fade");
        // The dialog's OK button is clicked directly, without the tap helper's wait.
        fade.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();

        Intent preview = saveAs(activity, "faded");
        assertNotNull("the faded clip opens", preview);
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        short[] clip = decode(output("faded.mp3"));
        assertEquals(3000, durationMs(clip), 27);
        // 44 frames per millisecond after integer division of 44100 by 1000, so 1500 * ms is 66000
        // frames, about 1497 ms.
        int ms = RATE / 1000;
        // The reference level is taken from 1.5 to 2.0 s, well after the 1 s fade-in.
        double full = rms(clip, 1500 * ms, 500 * ms);
        // The first 10 ms must be under 5% of full level: the clip starts from near silence.
        assertTrue(rms(clip, 0, 10 * ms) < full * 0.05);
        // Levels at 0.2, 0.5 and 0.8 s must rise in turn through the fade.
        assertTrue(rms(clip, 200 * ms, 50 * ms) < rms(clip, 500 * ms, 50 * ms));
        assertTrue(rms(clip, 500 * ms, 50 * ms) < rms(clip, 800 * ms, 50 * ms));
        // By 1.2 s the fade is over and the level is back above 90% of full.
        assertTrue(rms(clip, 1200 * ms, 100 * ms) > full * 0.9);
    }

    @Test
    public void aLowerVolumeMakesTheSavedClipQuieter() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        select(activity, "00:02.0", "00:05.0");
        tap(activity.findViewById(R.id.audio_editor_volume));
        app.dialog2.TrimVolumeDialog dialog = shown(activity, app.dialog2.TrimVolumeDialog.class);
        // Fifty presses from the starting volume bring the shown value to 50%.
        for (int i = 0; i < 50; i++) {
            dialog.getDialog().findViewById(R.id.volume_sub_iv).performClick();
        }
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.volume_value_tv)).getText().toString().endsWith(" 50%"));
        saveDialog(dialog, "trim_volume");
        dialog.getDialog().findViewById(R.id.enter_tv).performClick();
        idle();

        Intent preview = saveAs(activity, "quiet");
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        short[] clip = decode(output("quiet.mp3"));
        short[] source = decode(wav);
        assertEquals(3000, durationMs(clip), 27);
        // The clip from 0.5 s is compared with the source from 2.5 s, the same audio, over 2 s;
        // half the level gives an RMS ratio of 0.5, and 0.03 allows for the MP3 codec.
        assertEquals(0.5, rms(clip, RATE / 2, 2 * RATE) / rms(source, 2 * RATE + RATE / 2, 2 * RATE), 0.03);
    }

    @Test
    public void theSaveDialogRefusesAnEmptyOrTakenName() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        select(activity, "00:02.0", "00:05.0");
        tap(activity.findViewById(R.id.menu_save));
        SaveClipFragment dialog = shown(activity, SaveClipFragment.class);
        EditText name = dialog.getDialog().findViewById(R.id.save_edit);
        // the proposed name: the ringtone type and the audio's name
        assertTrue(name.getText().toString().endsWith("_chirp"));
        saveDialog(dialog, "trim_save_dialog");

        // An empty name is refused with a toast while the dialog stays open.
        name.setText("");
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.filename_null)));
        assertTrue(dialog.getDialog().isShowing());

        // An empty file takes the name; its length of zero afterwards shows the save did not
        // overwrite it.
        output("taken.wav").createNewFile();
        name.setText("taken");
        tap(dialog.getDialog().findViewById(R.id.dialog_button_ok));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.file_exists)));
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, output("taken.wav").length());
    }

    @Test
    public void typedTimesAreReadAsMinutesSecondsTenthsAndKeptInsideTheAudio() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        AudioWaveView wave = waveOf(activity);
        // the time fields show the whole audio once it is loaded
        assertEquals("00:10.0", ((EditText) activity.findViewById(R.id.audio_editor_end_time)).getText().toString());
        typeTime(activity, R.id.audio_editor_start_time, "00:03.5");
        assertEquals(3500, wave.getStartTime());
        // 1:05.3 lies past the 10 s audio and is kept to 10000 ms.
        typeTime(activity, R.id.audio_editor_end_time, "01:05.3");
        assertEquals(10000, wave.getEndTime());
        // A start of 12 s is kept inside the audio too, at 10000 ms.
        typeTime(activity, R.id.audio_editor_start_time, "00:12.0");
        assertEquals(10000, wave.getStartTime());
        // Text without the minutes part gives an input error; the start and its field stay at the
        // last good value.
        typeTime(activity, R.id.audio_editor_start_time, "3.5");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.input_error)));
        assertEquals(10000, wave.getStartTime());
        assertEquals("00:10.0", ((EditText) activity.findViewById(R.id.audio_editor_start_time)).getText().toString());
        // The minus button moves the start back by 100 ms, 10000 to 9900.
        tap(activity.findViewById(R.id.audio_editor_start_minus));
        assertEquals(9900, wave.getStartTime());
    }

    @Test
    public void draggingAMarkerMovesTheSelectionAndItsTime() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        AudioWaveView wave = waveOf(activity);
        // a short audio opens zoomed in; zoomed out, the whole audio is in view
        while (activity.findViewById(R.id.audio_editor_zoom_out).isEnabled()) {
            tap(activity.findViewById(R.id.audio_editor_zoom_out));
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // The drags take the time axis to start 8 dp inside the left padding and to span the
        // content width less 16 dp; on that axis 30% is 3000 ms and 75% is 7500 ms.
        float left = wave.getPaddingLeft() + 8 * density;
        float width = wave.getWidth() - wave.getPaddingLeft() - wave.getPaddingRight() - 16 * density;
        // The start marker is dragged from the left edge to 30%.
        drag(wave, left, left + width * 0.3f);
        // The end marker is dragged from the right edge to 75%.
        drag(wave, left + width, left + width * 0.75f);
        assertEquals(3000, wave.getStartTime(), 20);
        assertEquals(7500, wave.getEndTime(), 20);
        // The time fields follow a drag, in the minutes, seconds and tenths format.
        assertEquals(app.ringtone.util.RingtoneUtils.formatDurationTenths(wave.getStartTime()),
                ((EditText) activity.findViewById(R.id.audio_editor_start_time)).getText().toString());
        assertEquals(app.ringtone.util.RingtoneUtils.formatDurationTenths(wave.getEndTime()),
                ((EditText) activity.findViewById(R.id.audio_editor_end_time)).getText().toString());
    }

    static void drag(View view, float fromX, float toX) {
        // All events run along the vertical centre of the view.
        float y = view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // Down, ten moves 10 ms apart along the line, then up at 120 ms, so the view sees a steady
        // drag and not a jump.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10f;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 10 * i, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 120, android.view.MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void whilePlayingTheStartAndEndButtonsTakeThePlayPosition() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        AudioWaveView wave = waveOf(activity);
        // Before playback, the end button only shows a toast.
        tap(activity.findViewById(R.id.audio_editor_end));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.audio_editor_no_playing)));
        select(activity, "00:02.0", "00:08.0");

        // play runs the selection from its start
        tap(activity.findViewById(R.id.audio_editor_play_pause));
        assertTrue(activity.findViewById(R.id.audio_editor_play_pause).isSelected());
        // One second of looper time advances the shadow player from the 2 s start.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        int position = activity.getPlayPosition();
        assertTrue("playing from the start: " + position, position > 2000 && position < 4000);
        tap(activity.findViewById(R.id.audio_editor_end));
        int end = wave.getEndTime();
        // The end takes the play position, so it lies after the position read and within the next
        // second.
        assertTrue("the end is where the playing was: " + end, end > position && end < position + 1000);
        assertEquals(app.ringtone.util.RingtoneUtils.formatDurationTenths(end),
                ((EditText) activity.findViewById(R.id.audio_editor_end_time)).getText().toString());
        // the playing has reached the new end: it stops and goes back to the start
        idle();
        assertFalse(activity.findViewById(R.id.audio_editor_play_pause).isSelected());
        assertEquals(2000, activity.getPlayPosition());
    }

    @Test
    public void aSaveNeedsOneSecondOfResultInEveryMode() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        // 0.9 s of result is under one second, so save shows a toast and no dialog.
        select(activity, "00:02.0", "00:02.9");
        tap(activity.findViewById(R.id.menu_save));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.song_clip_error_tip)));
        assertNull(shown(activity, SaveClipFragment.class));

        tap(activity.findViewById(R.id.audio_editor_mode_middle));
        // Removing 0 to 9.5 s in middle mode leaves only 0.5 s, refused in the same way.
        select(activity, "00:00.0", "00:09.5");
        // Reset so the check below sees a new toast and not the earlier one.
        ShadowToast.reset();
        tap(activity.findViewById(R.id.menu_save));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.song_clip_error_tip)));
        assertNull(shown(activity, SaveClipFragment.class));

        // paste mode with nothing copied: a bubble points at the menu, and save is refused
        int before = windows().size();
        tap(activity.findViewById(R.id.audio_editor_mode_paste));
        assertEquals(before + 1, windows().size());
        tap(activity.findViewById(R.id.menu_save));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.clipboard_null)));
        assertNull(shown(activity, SaveClipFragment.class));
    }

    @Test
    public void aCopiedPartIsPastedAtTheSelectionEnd() throws Exception {
        AudioTrimActivity activity = openTrimDirect("chirp");
        // Copies 1.0 to 2.0 s through the More menu before switching to paste mode.
        select(activity, "00:01.0", "00:02.0");
        menu(activity, R.string.audio_editor_copy);
        tap(activity.findViewById(R.id.audio_editor_mode_paste));
        // The copied second is inserted at the selection's end, 6.0 s, giving 10 + 1 = 11 s.
        select(activity, "00:04.0", "00:06.0");

        // play in paste mode previews the result
        tap(activity.findViewById(R.id.audio_editor_play_pause));
        // The preview of the paste result is built in the background, hence the wait of up to 20
        // s.
        assertTrue(await(() -> shown(activity, app.dialog2.AudioPreviewFragment.class) != null, 20));
        app.dialog2.AudioPreviewFragment previewFragment = shown(activity, app.dialog2.AudioPreviewFragment.class);
        Audio result = previewFragment.requireArguments().getParcelable("audio");
        assertEquals(11000, result.getDuration());
        saveDialog(previewFragment, "trim_paste_preview");
        previewFragment.dismiss();
        idle();

        Intent preview = saveAs(activity, "pasted");
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        short[] clip = decode(output("pasted.wav"));
        short[] source = decode(wav);
        assertEquals(11000, durationMs(clip));
        // The first 6 s of the result equal the source's first 6 s.
        assertEquals(0, maxDiff(clip, 0, source, 0, 6 * RATE));
        // The next second is the copied part, source 1 to 2 s.
        assertEquals(0, maxDiff(clip, 6 * RATE, source, RATE, RATE));
        // The last 4 s are the source from 6 s to its end.
        assertEquals(0, maxDiff(clip, 7 * RATE, source, 6 * RATE, 4 * RATE));

        // back with the part still copied asks about the unsaved changes; Continue leaves
        activity.onBackPressed();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findByText(ask, activity.getString(R.string.quit_tip)));
        // Continue on the unsaved-changes dialog finishes the trim screen and empties the
        // clipboard.
        findByText(ask, activity.getString(R.string.quit_scan)).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app.editor.ClipboardManager.getInstance().hasContent());
    }

    @Test
    public void anotherAudioPickedFromTheListReplacesTheSource() throws Exception {
        AudioTrimActivity activity = openTrimDirect("tone");
        tap(activity.findViewById(R.id.audio_editor_audio_list));
        // The list button starts the picker for a result, which the test hands back below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AudioSelectForTrimActivity.class.getName(), pick.getComponent().getClassName());
        AudioSelectForTrimActivity picker = Robolectric.buildActivity(AudioSelectForTrimActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        assertTrue(await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            return (row[0] = findRow(list, "chirp")) != null;
        }, 10));
        saveScreen(picker, "trim_pick_source");
        tap(row[0].itemView);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are given to the trim screen by hand, since the two
        // activities were built separately.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The title changes once the new source has loaded, which can take up to 20 s.
        assertTrue(await(() -> "chirp".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()), 20));
        assertEquals(wav.getAbsolutePath(), waveOf(activity).getPlayInfo().getPath());
    }

    // ---- job 23 -------------------------------------------------------------------------------

    @Test
    public void anAudioOpenedFromAnotherAppComesUpInTheTrimScreen() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mp3), "audio/mpeg");
        // Resolves which activity the system would pick for an MP3 sent from another app.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("an activity takes the audio", target);
        assertEquals(AudioTrimActivity.class.getName(), target.activityInfo.name);
        // The intent is made explicit for the resolved activity, as the system would deliver it.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        AudioTrimActivity first = Robolectric.buildActivity(AudioTrimActivity.class, view).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        // The trim screen either opens at once or sends a cold start through the welcome screen.
        if (next != null) {
            // a cold start goes through the welcome screen, which comes back to the trim screen
            assertTrue(first.isFinishing());
            assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            view = awaitNextStarted(welcome, 20);
            assertEquals(AudioTrimActivity.class.getName(), view.getComponent().getClassName());
            // The welcome screen hands the same file URI back to the trim screen.
            assertEquals(Uri.fromFile(mp3), view.getData());
        }
        AudioTrimActivity activity = openTrim(view);
        // The title shown is the file's media title, tone.
        assertEquals("tone", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(mp3.getAbsolutePath(), waveOf(activity).getPlayInfo().getPath());
    }

    // ---- job 24 -------------------------------------------------------------------------------

    @Test
    public void theTrimTipsShowOnTheFirstTrimAndFromTheMenu() throws Exception {
        startMain();
        // The first audio in the repository is enough, since only the tips are checked.
        Audio audio = data.AudioRepository2.getInstance().getAllAudios().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class).putExtra("audio", audio);
        AudioTrimActivity activity = openTrim(intent);
        assertNotNull("tips on the first trim", shown(activity, TrimTipsFragment.class));
        saveScreen(activity, "trim_tips");
        activity.onBackPressed();
        idle();
        assertNull(shown(activity, TrimTipsFragment.class));
        // Back closes the tips without leaving the trim screen.
        assertFalse(activity.isFinishing());
        menu(activity, R.string.audio_editor_tips);
        assertNotNull("tips from the menu", shown(activity, TrimTipsFragment.class));

        // The same intent opens a second trim screen, where the tips do not show again.
        AudioTrimActivity second = openTrim(intent);
        assertNull("not on the next trim", shown(second, TrimTipsFragment.class));
    }
}
