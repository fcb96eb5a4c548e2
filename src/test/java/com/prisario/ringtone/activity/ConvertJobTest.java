/*
 * Robolectric tests that drive the convert flow from the main screen's convert tile to the preview
 * of the converted files. Each test writes audio into the Music folder and registers it in the
 * library. It then picks files in AudioSelectActivity and sets spinners in AudioConvertActivity.
 * It waits for AudioRenderActivity to start ConvertPreviewActivity, then decodes the outputs in
 * the convert folder to check container, codec, sample rate, length or bit rate. Per-test setup
 * and the after-test check come from a MixJobTest instance, and the helpers choose, probe and
 * container are shared with other tests.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.MixJobTest.RATE;
import static com.prisario.ringtone.activity.MixJobTest.addToLibrary;
import static com.prisario.ringtone.activity.MixJobTest.await;
import static com.prisario.ringtone.activity.MixJobTest.awaitNextStarted;
import static com.prisario.ringtone.activity.MixJobTest.bytes;
import static com.prisario.ringtone.activity.MixJobTest.click;
import static com.prisario.ringtone.activity.MixJobTest.open;
import static com.prisario.ringtone.library.LibraryJobTest.saveScreen;
import static com.prisario.ringtone.activity.MixJobTest.select;
import static com.prisario.ringtone.activity.MixJobTest.startMain;
import static com.prisario.ringtone.activity.MixJobTest.tone;
import static com.prisario.ringtone.activity.MixJobTest.writeWav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.FFmpegAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tool.music.ringtonemaker.R;

/** Job 5: an MP3 and a WAV of the library converted in one batch from the convert tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class ConvertJobTest {
    /**
     * Holds the MixJobTest whose instance setUp and noCrash wrap each test here; its static
     * helpers are imported separately.
     */
    private final MixJobTest base = new MixJobTest();

    @Before
    public void setUp() {
        // Runs MixJobTest's preparation before every test, so these tests start from the same
        // environment as that class.
        base.setUp();
    }

    @After
    public void noCrash() {
        // Applies MixJobTest's after-test check to each test here as well.
        base.noCrash();
    }

    /** Picks the item at position in the drop-down of a CustomSpinner, as a tap on that row does. */
    static void choose(AudioConvertActivity activity, int spinnerId, int position) {
        click(activity, spinnerId);
        // The click above opens the spinner, so the latest ListPopupWindow the application shadow
        // recorded is that spinner's drop-down.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue("the drop-down shows", popup != null && popup.isShowing());
        ListView list = popup.getListView();
        // Builds the row view from the adapter and passes the position as both position and id,
        // which fires the spinner's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Drains the main looper so work the selection posts has run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The decoded length in frames at the file's own rate, that rate, its container and its codec. */
    static Object[] probe(File file) throws Exception {
        try (FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(file.getPath(), 0, 0)) {
            // 4096 * 4 bytes gives room for the 4096 frames asked for on each read.
            byte[] buffer = new byte[4096 * 4];
            long frames = 0;
            int n;
            // Each read returns a frame count; the loop ends on zero or a negative result, so
            // frames is the whole decoded length at the source rate.
            while ((n = decoder.read(buffer, 4096)) > 0) {
                frames += n;
            }
            // Index 0 is the frame count, 1 the source rate, 2 the container from the header bytes
            // and 3 the codec name; the tests read them by these indexes.
            return new Object[]{frames, decoder.getSourceSampleRate(), container(file), decoder.getCodecName()};
        }
    }

    /** The container as the file's first bytes show it: a FLAC marker, an ID3 tag or MP3 frame, or an ADTS (AAC) header. */
    static String container(File file) throws Exception {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // A file shorter than four bytes fails the test here rather than being classified.
            assertEquals(4, in.read(head));
        }
        // ISO-8859-1 maps each byte to exactly one char, so the text matches the raw bytes one to
        // one.
        String text = new String(head, StandardCharsets.ISO_8859_1);
        // Sync means the first byte is 0xFF and the top three bits of the second are set. For
        // example an ADTS header 0xFF 0xF1 gives 0xF1 & 0x06 = 0, so "aac"; an MP3 frame 0xFF 0xFB
        // gives 0x02, so "mp3". Any other header comes back as its four characters.
        boolean sync = (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
        return text.equals("fLaC") ? "flac" : text.startsWith("ID3") ? "mp3"
                : sync && (head[1] & 0x06) == 0 ? "aac" : sync ? "mp3" : text;
    }

    @Test
    public void anMp3AndAWavBecomeFlacAndAacAt22050Hz() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File mp3 = new File(music, "bell.mp3");
        short[] bell = tone(0, 3000, 880, 8000);
        try (FFmpegAudio.Encoder encoder = new FFmpegAudio.Encoder(mp3.getPath(), 2, RATE, 2, 128000)) {
            // The frame count is half the sample count, so the samples are taken as two
            // interleaved channels.
            encoder.write(bytes(bell), bell.length / 2);
            encoder.finish();
        }
        addToLibrary(mp3, "bell", 3000, "audio/mpeg");
        addToLibrary(writeWav(new File(music, "chime.wav"), tone(0, 2000, 523, 8000)), "chime", 2000, "audio/x-wav");

        MainActivity main = startMain();
        click(main, R.id.audio_convert_view);
        AudioSelectActivity select = open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity());
        select(select, "bell", "chime");
        saveScreen(select, "convert_select");
        click(select, R.id.next);
        AudioConvertActivity convert = open(AudioConvertActivity.class, shadowOf(select).getNextStartedActivity());
        RecyclerView list = convert.findViewById(R.id.recyclerview);
        // Polls until the list holds both files instead of reading the adapter at once.
        assertTrue("both files are listed", await(10, () -> list.getAdapter().getItemCount() == 2));
        // Position 3 of the rate spinner is expected to be 22050 Hz, which the checks on out[1]
        // below assert.
        choose(convert, R.id.simplerate_select_sp, 3);
        saveScreen(convert, "convert_settings");

        // File names are appended straight to this path, so the tests rely on it ending with a
        // separator.
        String dir = android.support.v4.media.session.AppHelpers.convertFolder();
        // spinner position, extension, container and codec, encoder delay in frames (an
        // ADTS stream cannot record the AAC encoder's 1024 priming frames, so a decoder plays them)
        String[][] formats = {{"3", "flac", "flac", "0"}, {"2", "aac", "aac", "1024"}};
        for (String[] format : formats) {
            // Both passes reuse the same convert screen, changing only the format before
            // converting again.
            choose(convert, R.id.format_select_sp, Integer.parseInt(format[0]));
            click(convert, R.id.convert_view);
            AudioRenderActivity render = open(AudioRenderActivity.class, shadowOf(convert).getNextStartedActivity());
            saveScreen(render, "convert_render");
            // Waits up to 60 for the render screen to start its next activity, which must be the
            // preview.
            Intent next = awaitNextStarted(render, 60);
            ConvertPreviewActivity preview = open(ConvertPreviewActivity.class, next);
            // convertNumber carries how many files were converted, here both.
            assertEquals(2, next.getIntExtra("convertNumber", 0));
            RecyclerView rows = preview.findViewById(R.id.recyclerview);
            assertTrue("both outputs are listed", await(10, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2));
            saveScreen(preview, "convert_preview_" + format[1]);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
            // Sorting makes the comparison independent of the order the rows are laid out in.
            Collections.sort(titles);
            assertEquals(Arrays.asList("Audio Converter_bell", "Audio Converter_chime"), titles);
            // playing an output shows the pause icon on its row
            for (String title : titles) {
                // Registers each output path with ShadowMediaPlayer (duration 1000, no preparation
                // delay) so the player can prepare it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + title + "." + format[1]), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
            MixJobTest.tap(rows.getChildAt(0).findViewById(R.id.image));
            assertTrue(await(10, () -> app.editor.PlayerManager.getInstance().isPlaying()));
            com.prisario.ringtone.library.LibraryJobTest.layout(preview);
            // Compares the first row's icon with the pause drawable as rendered images, after the
            // layout above has refreshed the row.
            assertTrue(ContactRingtoneJobTest.image(preview.getDrawable(R.drawable.vector_main_pause)).sameAs(
                    ContactRingtoneJobTest.image(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.image)).getDrawable())));

            Object[] bellOut = probe(new File(dir + "Audio Converter_bell." + format[1]));
            Object[] chimeOut = probe(new File(dir + "Audio Converter_chime." + format[1]));
            // The encoder delay is taken off the decoded count before lengths are compared.
            int delay = Integer.parseInt(format[3]);
            for (Object[] out : new Object[][]{bellOut, chimeOut}) {
                assertEquals(format[2], out[2]);
                assertEquals(format[2], out[3]);
                assertEquals(22050, out[1]);
            }
            // Bell lasts 3 s, so 66150 frames at 22050 Hz; for AAC the raw decoded count must lie
            // between 66150 and 68198 to pass after taking off 1024.
            assertEquals("3 s, within one frame", 3 * 22050, (long) bellOut[0] - delay, 1024);
            assertEquals("2 s, within one frame", 2 * 22050, (long) chimeOut[0] - delay, 1024);
        }
    }

    @Test
    public void convertingAgainKeepsTheFirstOutputAndTheBitRateChosen() throws Exception {
        // a mono WAV: its stereo MP3 keeps the level on both channels
        PreviewSetAsJobTest.makeWav("chime", 2000);
        MainActivity main = startMain();
        click(main, R.id.audio_convert_view);
        AudioSelectActivity select = open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity());
        select(select, "chime");
        click(select, R.id.next);
        AudioConvertActivity convert = open(AudioConvertActivity.class, shadowOf(select).getNextStartedActivity());
        // Position 1 of the bit-rate spinner is expected to be 64 kbps; no rate is chosen, so
        // 44100 Hz is expected.
        choose(convert, R.id.bitrate_select_sp, 1);

        String dir = android.support.v4.media.session.AppHelpers.convertFolder();
        // Converts twice in a row; the second pass must produce a name with "_1" added rather than
        // replace the first file.
        for (String name : new String[]{"Audio Converter_chime.mp3", "Audio Converter_chime_1.mp3"}) {
            click(convert, R.id.convert_view);
            AudioRenderActivity render = open(AudioRenderActivity.class, shadowOf(convert).getNextStartedActivity());
            open(ConvertPreviewActivity.class, awaitNextStarted(render, 60));
            File out = new File(dir + name);
            assertTrue(name, out.length() > 0);
            try (FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(out.getPath(), 0, 0)) {
                assertEquals("mp3", container(out));
                assertEquals(64000, decoder.getBitRate());
                assertEquals(44100, decoder.getSourceSampleRate());
            }
            // Measures the level of the decoded MP3 and checks it against 8000 with MergeJobTest's
            // helpers.
            MergeJobTest.assertLevel(8000, MergeJobTest.level(MergeJobTest.decode(out.getPath()), 1.0));
        }
    }

    @Test
    public void aFileGoneBeforeTheConversionIsLeftOutWithAMessage() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File chime = writeWav(new File(music, "chime.wav"), tone(0, 2000, 523, 8000));
        addToLibrary(writeWav(new File(music, "bell.wav"), tone(0, 1000, 880, 8000)), "bell", 1000, "audio/x-wav");
        addToLibrary(chime, "chime", 2000, "audio/x-wav");
        MainActivity main = startMain();
        click(main, R.id.audio_convert_view);
        AudioSelectActivity select = open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity());
        select(select, "bell", "chime");
        // Deleting after selection but before moving on makes the file disappear between the
        // choice and the convert screen.
        assertTrue(chime.delete());
        click(select, R.id.next);

        AudioConvertActivity convert = open(AudioConvertActivity.class, shadowOf(select).getNextStartedActivity());
        RecyclerView list = convert.findViewById(R.id.recyclerview);
        // The convert screen drops the missing file and names it in the transcode_failed toast.
        assertTrue("only the file still there is listed", await(10, () -> list.getAdapter().getItemCount() == 1));
        assertEquals(convert.getString(R.string.transcode_failed, "chime"), ShadowToast.getTextOfLatestToast());
        click(convert, R.id.convert_view);
        AudioRenderActivity render = open(AudioRenderActivity.class, shadowOf(convert).getNextStartedActivity());
        Intent next = awaitNextStarted(render, 60);
        open(ConvertPreviewActivity.class, next);
        // Only the remaining file is converted, and with no format chosen it comes out as MP3.
        assertEquals(1, next.getIntExtra("convertNumber", 0));
        String dir = android.support.v4.media.session.AppHelpers.convertFolder();
        assertTrue(new File(dir + "Audio Converter_bell.mp3").length() > 0);
        assertFalse(new File(dir + "Audio Converter_chime.mp3").exists());
    }
}
