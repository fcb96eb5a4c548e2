/*
 * Exercises video-to-MP3 extraction end to end under Robolectric. Videos are written as real MP4
 * files with FFmpeg through the bytedeco bindings and registered both as MediaStore rows and as
 * ShadowMediaExtractor tracks. The tests then walk from the launcher through the folder list and
 * grid to the extraction screen and the audio preview. The saved MP3 is decoded with the app's
 * FFmpegAudio decoder, and its frame count and zero crossings are compared with the source sine.
 * Worker threads run in real time while helpers step the main looper; background crashes are
 * collected in a static list and rethrown after each test, once threads named VideoToMp3 are
 * joined and the list screen is torn down.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.AppStartTest.saveScreen;
import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avformat.*;
import static org.bytedeco.ffmpeg.global.avutil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.FFmpegAudio;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.library.DeviceMediaScanner;
import com.prisario.ringtone.library.MediaStoreProvider;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.fragment.VideoDirFragment;
import app.fragment.VideoFileFragment;
import data.AudioRepository2;
import tool.music.ringtonemaker.R;

/** Job 6: the video tile, the device's videos by folder, one video's sound saved as MP3, its preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi", shadows = DeviceMediaScanner.class)
public class VideoToMp3JobTest {
    /**
     * Sample rate of the test videos' stereo audio and of decoding; also turns sample counts into
     * milliseconds.
     */
    private static final int RATE = 44100;
    /**
     * Copy-on-write because the uncaught-exception handler adds from worker threads while the test
     * thread iterates.
     */
    private static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    private File camera;
    private File movies;
    /**
     * Kept so the teardown can take the list screen through pause, stop and destroy.
     */
    private ActivityController<SelectVideoActivity> selectScreen;
    /** Videos added so far: each is a minute older than the one before (the list shows the newest first). */
    private int videos;

    @Before
    public void setUp() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Application app = RuntimeEnvironment.getApplication();
        // Media and notification permissions are granted up front, so the screens load without a
        // runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        // Registers the app's MediaStoreProvider under the MediaStore authority, so the rows
        // addVideo inserts are the ones the app queries.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the native graphics look up java.nio once; done here on the main thread rather than
        // first on a thread of Glide's, where the lookup can abort the JVM
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocateDirect(4));
        // Only FFmpeg errors are logged, keeping encoder output out of the test log.
        av_log_set_level(AV_LOG_ERROR);
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    @After
    public void leaveAndNoCrash() throws InterruptedException {
        // Joining first lets a running extraction end, so any crash it throws is already in the
        // list checked below.
        joinExtraction();
        // leaving the list releases the videos MediaManager holds
        if (selectScreen != null) {
            selectScreen.pause().stop().destroy();
        }
        for (Throwable e : crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    @Test
    public void videoTileListsVideosByFolderAndSavesTheSoundOfOneAsMp3ThatOpensInThePreview() throws Exception {
        // 440 Hz for 1.2 s in Camera and 660 Hz for 0.8 s in Movies; each added video is a minute
        // older than the one before.
        File clipA = addVideo(new File(camera, "clip_a.mp4"), 440, 1.2);
        addVideo(new File(movies, "clip_b.mp4"), 660, 0.8);
        // a row the MediaStore still holds for a deleted video is left out
        addVideo(new File(movies, "deleted.mp4"), 660, 0.4).delete();

        SelectVideoActivity select = openVideoList();
        // the folder list: "All" with both videos, then one row per folder
        VideoDirFragment dirs = (VideoDirFragment) select.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        View all = dirs.getView().findViewById(R.id.all_video);
        assertEquals(View.VISIBLE, all.getVisibility());
        // The deleted video's row is left out, so the count is 2, not 3.
        assertEquals("2", ((TextView) all.findViewById(R.id.count_txt)).getText().toString());
        RecyclerView folders = dirs.getView().findViewById(R.id.fragment_recycler);
        assertEquals(2, folders.getAdapter().getItemCount());
        // Compared as a map, so the assertion below does not depend on the order of the folder
        // rows.
        Map<String, String> folderCounts = new LinkedHashMap<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            folderCounts.put(((TextView) row.findViewById(R.id.name_txt)).getText().toString(),
                    ((TextView) row.findViewById(R.id.count_txt)).getText().toString());
        }
        assertEquals(Map.of("Camera", "1", "Movies", "1"), folderCounts);
        saveScreen(select, "video_folders");

        // "All" shows the grid: a title per folder, the videos under them
        all.performClick();
        // 300 ms of looper time lets the fragment switch and the grid's first layout run.
        idle(300);
        assertEquals(View.GONE, select.findViewById(R.id.fragment_menu).getVisibility());
        VideoFileFragment files = (VideoFileFragment) select.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView grid = files.getView().findViewById(R.id.media_recycler);
        List<String> shown = new ArrayList<>();
        View cellA = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView duration = child.findViewById(R.id.duration);
            // Title rows are bare TextViews without a duration child, while video cells have one,
            // so a single list records both in display order.
            shown.add(duration == null ? ((TextView) child).getText().toString() : duration.getText().toString());
            // The first video cell is clip_a, the newest of the videos.
            if (duration != null && cellA == null) {
                cellA = child;
            }
        }
        // 1.2 s and 0.8 s both show as 00:01.
        assertEquals(List.of("Camera", "00:01", "Movies", "00:01"), shown);
        saveScreen(select, "video_grid");

        // a tap on the first video opens the extraction with <name>_MP3.mp3 in VideoToMP3/
        cellA.findViewById(R.id.media_img).performClick();
        Intent toMp3 = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoToMp3ActivityEx.class.getName(), toMp3.getComponent().getClassName());
        // Expected path: the app's root folder, VideoToMP3/, then the video's name with _MP3.mp3
        // appended.
        File mp3 = new File(android.support.v4.media.session.AppHelpers.rootFolder() + "VideoToMP3/clip_a_MP3.mp3");
        assertEquals(mp3.getPath(), toMp3.getStringExtra("result_path"));

        ActivityController<VideoToMp3ActivityEx> controller = Robolectric.buildActivity(VideoToMp3ActivityEx.class, toMp3).setup();
        VideoToMp3ActivityEx extract = controller.get();
        saveScreen(extract, "video_to_mp3");
        // Up to 60 s of real time for the extraction thread to finish and start the preview.
        Intent preview = awaitNextStarted(extract, 60);
        assertNotNull("the saved mp3 opens in the preview", preview);
        assertTrue(extract.isFinishing());

        // the mp3 holds the video's sound, as long as it within one mp3 frame
        assertTrue(mp3.length() > 1000);
        long[] source = decode(clipA.getPath());
        long[] result = decode(mp3.getPath());
        // An MP3 frame holds 1152 samples per channel, so encoder padding may lengthen the decoded
        // sound by up to one frame.
        assertTrue(source[0] + " vs " + result[0], Math.abs(source[0] - result[0]) <= 1152);
        // Each sine cycle gives two sign changes, so crossings / 2 / seconds is the frequency: 1.2
        // s at 440 Hz is 52920 frames and about 1056 crossings, 528 cycles in 1.2 s, 440 Hz, with
        // 5 Hz allowed.
        assertEquals(440.0, result[1] / 2.0 / (result[0] / (double) RATE), 5.0);

        // it is in the library as a video output and opens in the preview
        Audio audio = preview.getParcelableExtra("audio");
        assertEquals(mp3.getPath(), audio.getPath());
        try (Cursor c = AudioRepository2.getInstance().getReadableDatabase().rawQuery(
                "SELECT type, duration FROM audio WHERE path = ?", new String[]{mp3.getPath()})) {
            assertTrue(c.moveToFirst());
            assertEquals(AudioRepository2.TYPE_VIDEO, c.getInt(0));
            // The stored duration in ms is checked against the decoded length: 52920 frames at
            // 44100 Hz is 1200 ms, with 30 ms allowed.
            assertEquals(result[0] * 1000 / RATE, c.getLong(1), 30);
        }
        // the device's player knows the new file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (result[0] * 1000 / RATE), 0));
        // Built from the intent the extraction started, so the preview opens the library entry it
        // passed along.
        AudioPreviewActivity previewActivity = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup().get();
        TextView title = previewActivity.findViewById(R.id.title);
        // The title is filled in asynchronously, so the looper and real time run until it is set.
        waitFor(() -> title.getText().length() > 0, 20);
        assertEquals("clip_a_MP3.mp3", title.getText().toString());
        for (int id : new int[]{R.id.trim_layout, R.id.rename_layout, R.id.open_with_layout}) {
            assertEquals(View.VISIBLE, previewActivity.findViewById(id).getVisibility());
        }
        saveScreen(previewActivity, "video_to_mp3_preview");

        // the same video again gets a numbered name beside the first
        idle(600);
        cellA.findViewById(R.id.media_img).performClick();
        // clip_a_MP3.mp3 now exists, so the next name puts 1 after the video's name:
        // clip_a1_MP3.mp3.
        assertEquals(mp3.getParent() + "/clip_a1_MP3.mp3",
                shadowOf(select).getNextStartedActivity().getStringExtra("result_path"));
    }

    @Test
    public void videoWithoutSoundEndsInTheConvertFailToastAndLeavesNoFile() throws Exception {
        // hz 0 writes video only, so addVideo declares no audio track for it.
        addVideo(new File(movies, "mute.mp4"), 0, 1.0);
        SelectVideoActivity select = openVideoList();
        VideoDirFragment dirs = (VideoDirFragment) select.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        RecyclerView folders = dirs.getView().findViewById(R.id.fragment_recycler);
        // Movies is the only folder; its grid puts the folder title at position 0 and the video at
        // position 1.
        folders.getChildAt(0).performClick();
        idle(300);
        VideoFileFragment files = (VideoFileFragment) select.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView grid = files.getView().findViewById(R.id.media_recycler);
        grid.getChildAt(1).findViewById(R.id.media_img).performClick();
        Intent toMp3 = shadowOf(select).getNextStartedActivity();

        VideoToMp3ActivityEx extract = Robolectric.buildActivity(VideoToMp3ActivityEx.class, toMp3).setup().get();
        // Finishing ends the wait; the fail toast, the missing output file and the absence of a
        // started activity are checked after it.
        waitFor(extract::isFinishing, 30);
        assertEquals(extract.getString(R.string.convert_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(toMp3.getStringExtra("result_path")).exists());
        assertEquals(null, shadowOf(extract).getNextStartedActivity());
    }

    @Test
    public void stoppingTheExtractionThroughBackAndYesLeavesNoFileAndNoPreview() throws Exception {
        // five minutes of sound keep the extraction busy while back is answered
        File video = new File(movies, "long.mp4");
        // 300 s of mono 8 kHz sound under two seconds of video; it has no MediaStore row, since
        // the extraction intent is built directly with the duration as 300000 ms.
        writeMp4(video, 440, 300, 8000, 1);
        File mp3 = new File(android.support.v4.media.session.AppHelpers.rootFolder() + "VideoToMP3/long_MP3.mp3");
        Intent intent = VideoToMp3ActivityEx.getIntent(RuntimeEnvironment.getApplication(), video.getPath(), mp3.getPath(), 300000);
        VideoToMp3ActivityEx extract = Robolectric.buildActivity(VideoToMp3ActivityEx.class, intent).setup().get();
        assertTrue(extract.isMergePopWindowShowing());

        extract.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(extract.getString(R.string.warn_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the main-looper tasks already due, such as those posted by the dialog
        // click.
        idle(0);
        assertTrue(extract.isFinishing());
        // The worker is joined before the file is checked, and the extra second of looper time
        // delivers whatever it posted, so a late write or toast would show.
        joinExtraction();
        idle(1000);
        assertFalse(mp3.exists());
        assertEquals(null, shadowOf(extract).getNextStartedActivity());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void gridDurationsShowAtLeastOneSecondAndCountMinutesPastAnHour() {
        // Anything under a second, even 0 ms, shows as 00:01.
        assertEquals("00:01", app.fragment.MediaItemViewHolder.formatDuration(0));
        assertEquals("00:01", app.fragment.MediaItemViewHolder.formatDuration(1200));
        assertEquals("59:59", app.fragment.MediaItemViewHolder.formatDuration(3599000));
        // Minutes keep counting past 59 with no hour field: 3700000 ms is 3700 s, 61 min 40 s.
        assertEquals("61:40", app.fragment.MediaItemViewHolder.formatDuration(3700000));
    }

    /** From the launcher through MainActivity's video tile to the list of videos, loaded. */
    private SelectVideoActivity openVideoList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from WelcomeActivity with a launcher intent, so the app's real start path runs
        // before MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // WelcomeActivity starts MainActivity only after its own work, so up to 20 s of looper and
        // real time are allowed.
        Intent main = awaitNextStarted(welcome, 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(600);
        activity.findViewById(R.id.video_to_mp3_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The tile marks the list as opened for the video-to-MP3 operation.
        assertEquals("video_to_mp3", intent.getStringExtra("OperationType"));
        selectScreen = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup();
        SelectVideoActivity select = selectScreen.get();
        // The list loads off the main thread; the loading view going away marks the load as done.
        waitFor(() -> select.loadingView.getVisibility() == View.GONE, 20);
        idle(600);
        return select;
    }

    /** A video as the camera would leave it: the file, its MediaStore row and its tracks. */
    private File addVideo(File file, int hz, double seconds) throws Exception {
        // Stereo 44.1 kHz audio; the returned sample count decides whether an audio track is
        // declared below.
        int samples = writeMp4(file, hz, seconds, RATE, 2);
        // The counter goes up after use: the first video gets the fixed base time, the second 60 s
        // less, and so on, so later videos are older.
        file.setLastModified((1_700_000_000L - 60L * videos++) * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
        row.put(MediaStore.Video.Media.DURATION, (int) (seconds * 1000));
        row.put(MediaStore.Video.Media.SIZE, file.length());
        // MediaStore keeps DATE_MODIFIED in seconds, hence the division of the millisecond time.
        row.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        DataSource source = DataSource.toDataSource(file.getPath());
        // ShadowMediaExtractor serves these declared tracks to the app's MediaExtractor; the byte
        // arrays are placeholder sample data.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/mp4v-es", 160, 120), new byte[16]);
        if (samples > 0) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", RATE, 2), new byte[16]);
        }
        return file;
    }

    /** Encodes 25 fps mpeg4 frames (two seconds at most) and, when hz > 0, a sine of hz in AAC; returns the audio samples. */
    private static int writeMp4(File file, int hz, double seconds, int rate, int channels) throws Exception {
        file.getParentFile().mkdirs();
        String path = file.getPath();
        AVFormatContext oc = new AVFormatContext(null);
        assertTrue(avformat_alloc_output_context2(oc, null, null, path) >= 0);
        // Containers that want global headers, such as MP4, need the flag set on each encoder
        // before it opens, or the codec headers are not in the stream parameters.
        boolean global = (oc.oformat().flags() & AVFMT_GLOBALHEADER) != 0;

        AVCodec venc = avcodec_find_encoder_by_name("mpeg4");
        AVStream vst = avformat_new_stream(oc, null);
        AVCodecContext vc = avcodec_alloc_context3(venc);
        vc.width(160);
        vc.height(120);
        vc.pix_fmt(AV_PIX_FMT_YUV420P);
        // A 1/25 time base makes each video pts a frame index.
        vc.time_base(av_make_q(1, 25));
        vc.framerate(av_make_q(25, 1));
        vc.gop_size(12);
        if (global) {
            vc.flags(vc.flags() | AV_CODEC_FLAG_GLOBAL_HEADER);
        }
        assertTrue(avcodec_open2(vc, venc, (AVDictionary) null) >= 0);
        avcodec_parameters_from_context(vst.codecpar(), vc);
        vst.time_base(vc.time_base());

        AVCodecContext ac = null;
        AVStream ast = null;
        if (hz > 0) {
            AVCodec aenc = avcodec_find_encoder_by_name("aac");
            ast = avformat_new_stream(oc, null);
            ac = avcodec_alloc_context3(aenc);
            ac.sample_rate(rate);
            av_channel_layout_default(ac.ch_layout(), channels);
            ac.sample_fmt(AV_SAMPLE_FMT_FLTP);
            ac.bit_rate(128000);
            // A 1/rate time base makes each audio pts a sample index.
            ac.time_base(av_make_q(1, rate));
            if (global) {
                ac.flags(ac.flags() | AV_CODEC_FLAG_GLOBAL_HEADER);
            }
            assertTrue(avcodec_open2(ac, aenc, (AVDictionary) null) >= 0);
            avcodec_parameters_from_context(ast.codecpar(), ac);
            ast.time_base(ac.time_base());
        }
        AVIOContext pb = new AVIOContext(null);
        assertTrue(avio_open(pb, path, AVIO_FLAG_WRITE) >= 0);
        oc.pb(pb);
        assertTrue(avformat_write_header(oc, (AVDictionary) null) >= 0);

        AVPacket pkt = av_packet_alloc();
        AVFrame vf = av_frame_alloc();
        vf.format(AV_PIX_FMT_YUV420P);
        vf.width(160);
        vf.height(120);
        av_frame_get_buffer(vf, 0);
        // Video is capped at 2 s: 1.2 s gives 30 frames, 300 s gives 50.
        int frames = (int) Math.round(Math.min(seconds, 2) * 25);
        // Example: 1.2 s at 44100 Hz is 52920 samples; hz 0 gives 0, which the caller reads as no
        // sound.
        int total = hz > 0 ? (int) Math.round(seconds * rate) : 0;
        AVFrame af = null;
        if (ac != null) {
            af = av_frame_alloc();
            af.format(AV_SAMPLE_FMT_FLTP);
            af.nb_samples(ac.frame_size());
            af.sample_rate(rate);
            av_channel_layout_copy(af.ch_layout(), ac.ch_layout());
            av_frame_get_buffer(af, 0);
        }
        int video = 0;
        int audio = 0;
        while (video < frames || audio < total) {
            // the stream that is behind goes next
            boolean videoNext = audio >= total || (video < frames && video / 25.0 <= audio / (double) rate);
            if (videoNext) {
                av_frame_make_writable(vf);
                byte[] line = new byte[160];
                for (int row = 0; row < 120; row++) {
                    for (int col = 0; col < 160; col++) {
                        // A diagonal luma ramp that shifts by 3 per frame, so consecutive frames
                        // differ.
                        line[col] = (byte) (col + row + video * 3);
                    }
                    vf.data(0).position((long) row * vf.linesize(0)).put(line, 0, 160);
                }
                // YUV420P chroma planes are half height, 60 rows each; 128 is neutral chroma, so
                // the picture is a grey ramp.
                byte[] grey = new byte[60 * vf.linesize(1)];
                java.util.Arrays.fill(grey, (byte) 128);
                vf.data(1).put(grey);
                vf.data(2).put(grey);
                vf.pts(video++);
                send(oc, vc, vst, vf, pkt);
            } else {
                // The last audio frame may be shorter than the encoder's frame size: with
                // 1024-sample frames, 52920 samples end with a frame of 696.
                int n = Math.min(ac.frame_size(), total - audio);
                av_frame_make_writable(af);
                af.nb_samples(n);
                float[] wave = new float[n];
                for (int i = 0; i < n; i++) {
                    // Phase uses the absolute sample index, so the sine continues across frames;
                    // amplitude 0.5 stays well inside the float range of -1 to 1.
                    wave[i] = (float) (0.5 * Math.sin(2 * Math.PI * hz * (audio + i) / rate));
                }
                for (int ch = 0; ch < channels; ch++) {
                    // Planar float: the same wave goes into each channel's plane.
                    new FloatPointer(af.data(ch)).put(wave);
                }
                af.pts(audio);
                audio += n;
                send(oc, ac, ast, af, pkt);
            }
        }
        // A null frame flushes each encoder, so packets it still holds are written before the
        // trailer.
        send(oc, vc, vst, null, pkt);
        if (ac != null) {
            send(oc, ac, ast, null, pkt);
        }
        av_write_trailer(oc);
        avio_closep(oc.pb());
        avformat_free_context(oc);
        return total;
    }

    private static void send(AVFormatContext oc, AVCodecContext c, AVStream st, AVFrame f, AVPacket pkt) {
        // Sends one frame, or null to flush, then drains every ready packet, rescaling its
        // timestamps from codec to stream time base before the interleaved write.
        avcodec_send_frame(c, f);
        while (avcodec_receive_packet(c, pkt) >= 0) {
            av_packet_rescale_ts(pkt, c.time_base(), st.time_base());
            pkt.stream_index(st.index());
            av_interleaved_write_frame(oc, pkt);
        }
    }

    /** {stereo frames, sign changes of the left channel} of a file's sound, decoded by the app's decoder. */
    private static long[] decode(String path) throws Exception {
        try (FFmpegAudio.Decoder decoder = new FFmpegAudio.Decoder(path, RATE, 2)) {
            // 4096 frames of 16-bit stereo take 4 bytes each.
            byte[] buffer = new byte[4096 * 4];
            long frames = 0;
            long crossings = 0;
            int last = 0;
            int n;
            while ((n = decoder.read(buffer, 4096)) > 0) {
                for (int i = 0; i < n; i++) {
                    // Little-endian 16-bit left sample: the low byte unsigned, the high byte
                    // signed.
                    int s = (short) ((buffer[i * 4] & 0xff) | (buffer[i * 4 + 1] << 8));
                    // A ±300 dead band ignores values near zero, so only changes between clearly
                    // positive and clearly negative count.
                    int sign = s > 300 ? 1 : s < -300 ? -1 : 0;
                    if (sign != 0 && last != 0 && sign != last) {
                        crossings++;
                    }
                    if (sign != 0) {
                        last = sign;
                    }
                }
                // read returns frames, not bytes, so frames is the decoded length per channel.
                frames += n;
            }
            return new long[]{frames, crossings};
        }
    }

    private static void joinExtraction() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The extraction thread is found by name; each such thread gets at most 30 s.
            if ("VideoToMp3".equals(t.getName())) {
                t.join(30000);
            }
        }
    }

    /** Runs the main looper, with real time for worker threads, until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle(100);
            Thread.sleep(10);
        }
        // Fails the test if the deadline passed before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (and real time for worker threads) until the activity starts another. */
    private static Intent awaitNextStarted(Activity activity, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        // A timeout returns null, so callers can assert with their own message.
        return null;
    }
}
