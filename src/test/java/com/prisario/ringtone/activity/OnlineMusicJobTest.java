/*
 * Robolectric tests drive the app's online ringtone screens end to end against a local FileServer
 * that serves files from a temporary folder. setUp fills that folder with a version file, a
 * category list of two categories holding two audios each, and a one-second MP3 tone for each
 * audio. It then puts the server's base address in ServerAddress.PROPERTY so that the app fetches
 * from it. Each test opens the online screen from the main screen's tile and then works through
 * categories, previews, downloads, favourites or network failures, polling with await and layout
 * until asynchronous work shows up in the views. tearDown stops the server, clears the property
 * and the player, and deletes the app's cached lists.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.MixJobTest.await;
import static com.prisario.ringtone.activity.MixJobTest.bytes;
import static com.prisario.ringtone.activity.MixJobTest.click;
import static com.prisario.ringtone.library.LibraryJobTest.layout;
import static com.prisario.ringtone.activity.MixJobTest.open;
import static com.prisario.ringtone.library.LibraryJobTest.saveScreen;
import static com.prisario.ringtone.activity.MixJobTest.shownDialog;
import static com.prisario.ringtone.activity.MixJobTest.startMain;
import static com.prisario.ringtone.activity.MixJobTest.tap;
import static com.prisario.ringtone.activity.MixJobTest.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.adv.AdManager;
import com.prisario.audio.FFmpegAudio;
import com.prisario.ringtone.library.DeviceMediaScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.ServerAddress;
import app.download.AudioPlayer;
import app.favorite.FavoriteManager;
import server.FileServer;
import tool.music.ringtonemaker.R;

/** Jobs 13 and 14: the online ringtones against the stand-in server, from the online tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi", shadows = DeviceMediaScanner.class)
public class OnlineMusicJobTest {
    /**
     * The shared MixJobTest instance is set up first in setUp and checked last in tearDown through
     * noCrash.
     */
    private final MixJobTest base = new MixJobTest();
    /**
     * This temporary folder is the server's document root, and tests read the expected download
     * bytes back from it.
     */
    private File root;
    /**
     * The server is stopped in tearDown, and earlier by the tests that need the network to fail.
     */
    private FileServer server;

    @Before
    public void setUp() throws IOException {
        base.setUp();
        // Clearing the recorded scans means the scan assertion only sees paths that were scanned
        // during this test.
        DeviceMediaScanner.scanned.clear();
        root = Files.createTempDirectory("server").toFile();
        // the version file and the category list (two categories of two audios each)
        write(new File(root, "resources.example/data/category_data.xml"),
                "<data><item version=\"7\" interval=\"0\"/></data>");
        // The XML is built by hand so that each category's counts and names are known exactly to
        // the assertions.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<categories>\n");
        String[][] categories = {{"Bells", "bell_one", "bell_two"}, {"Birds", "bird_one", "bird_two"}};
        for (int c = 0; c < categories.length; c++) {
            // Category ids start at 1, and the cover path is the lowercased name, for example
            // "bells".
            xml.append("<category id=\"").append(c + 1).append("\" name=\"").append(categories[c][0])
                    .append("\" totalsize=\"20000\" coverpath=\"").append(categories[c][0].toLowerCase()).append("\" isnew=\"true\">\n");
            for (int i = 1; i <= 2; i++) {
                String name = categories[c][i];
                // Item ids are c*10+i, so Bells gets 1 and 2 while Birds gets 11 and 12, and each
                // path is /ringtones/<name>.mp3.
                xml.append("<item id=\"").append(c * 10 + i).append("\" name=\"").append(name)
                        .append("\" artist=\"Nature\" path=\"/ringtones/").append(name).append(".mp3\"/>\n");
                // The frequency is 400+200*(c*2+i): bell_one is 600 Hz, bell_two is 800, bird_one
                // is 1000 and bird_two is 1200. Every file therefore has different bytes, and a
                // byte comparison shows which one was downloaded.
                mp3(new File(root, "audio-assets.example/ringtones/" + name + ".mp3"), 400 + 200 * (c * 2 + i));
            }
            xml.append("</category>\n");
        }
        // the list as served is larger than the app's 8 KB floor for a whole file
        xml.append("<!-- ").append("x".repeat(8192)).append(" -->\n</categories>\n");
        // The category list sits under a different top folder from the version file written above.
        write(new File(root, "music-res.example/ringtonemakerdata/category_data.xml"), xml.toString());
        server = new FileServer(root);
        // The property is set only after the server has been created, because its base address
        // comes from the running server.
        System.setProperty(ServerAddress.PROPERTY, server.getBase());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests from reading this test's server address.
        System.clearProperty(ServerAddress.PROPERTY);
        // The player is a singleton, so a preview left playing would otherwise carry into the next
        // test.
        AudioPlayer.getInstance().stop();
        // the app keeps its files folder for the process: the next test starts without the cached lists
        deleteTree(new File(app.util.FileUtils.getAppFilesDir() + "data"));
        base.noCrash();
    }

    /**
     * This deletes children depth first. listFiles returns null for a plain file or a missing
     * path, so those fall straight through to delete, and a failed delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first because the paths are nested several levels below root.
        // An existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** One second of a tone as a 44.1 kHz stereo MP3. */
    private static void mp3(File file, double hz) throws IOException {
        file.getParentFile().mkdirs();
        // The shared tone helper produces mono samples, and each one is copied into both channels
        // below.
        short[] pcm = tone(0, 1000, hz, 8000);
        short[] stereo = new short[pcm.length * 2];
        // Samples are interleaved left then right, so the stereo array is twice as long as the
        // mono one.
        for (int i = 0; i < pcm.length; i++) {
            stereo[2 * i] = pcm[i];
            stereo[2 * i + 1] = pcm[i];
        }
        try (FFmpegAudio.Encoder encoder = new FFmpegAudio.Encoder(file.getPath(), 2, MixJobTest.RATE, 2, 128000)) {
            // The count passed here is pcm.length, the number of two-sample frames, and not the
            // length of the stereo array.
            encoder.write(bytes(stereo), pcm.length);
            // finish is called inside the try, before the encoder is closed.
            encoder.finish();
        }
    }

    private static File downloaded(String name) {
        // This only builds the path where the app is expected to save a download; it creates
        // nothing.
        return new File(android.support.v4.media.session.AppHelpers.rootFolder() + "Download/" + name + ".mp3");
    }

    private static OnlineMusicActivity openOnline() throws Exception {
        // The main screen is started afresh for each call.
        MainActivity main = startMain();
        // the tiles' click gate is process-wide: an earlier test's tap may still hold it
        android.content.Intent next = null;
        // The loop clicks at most three times and stops as soon as a started activity is recorded.
        // If all three clicks fail, null is passed on to open.
        for (int i = 0; i < 3 && next == null; i++) {
            click(main, R.id.online_music_view);
            next = shadowOf(main).getNextStartedActivity();
        }
        return open(OnlineMusicActivity.class, next);
    }

    /** The list of the online screen's page at index. */
    private static RecyclerView page(OnlineMusicActivity online, int index) {
        androidx.viewpager.widget.ViewPager pager = online.findViewById(R.id.default_music_viewpager);
        // The pager adapter's fragment at index must already have its view, so this is only called
        // after the online screen has opened.
        return ((FragmentTabsAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recyclerview);
    }

    private static String text(View row, int id) {
        // This assumes the view with id in row is a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesListPreviewDownloadOneAndAllAfterTheRewardedAd() throws Exception {
        OnlineMusicActivity online = openOnline();
        RecyclerView categories = page(online, 0);
        // The wait needs both the adapter count and the child count to reach 2, because the
        // adapter can hold items before layout has created the rows.
        assertTrue("the categories are listed", await(20, () -> {
            layout(online);
            return categories.getAdapter().getItemCount() == 2 && categories.getChildCount() == 2;
        }));
        assertEquals("Bells", text(categories.getChildAt(0), R.id.category_name));
        assertEquals("Birds", text(categories.getChildAt(1), R.id.category_name));
        // The count label is the number of audios in the category followed by the ringtones
        // string.
        assertEquals("2 " + online.getString(R.string.ringtones), text(categories.getChildAt(0), R.id.music_count));
        saveScreen(online, "online_categories");

        // Tapping the first row, Bells, starts the category screen for it.
        tap(categories.getChildAt(0));
        OnlineCategoryActivity category = open(OnlineCategoryActivity.class, shadowOf(online).getNextStartedActivity());
        RecyclerView audios = category.findViewById(R.id.recyclerview);
        assertTrue("the category's audios are listed", await(10, () -> {
            layout(category);
            return audios.getAdapter().getItemCount() == 2 && audios.getChildCount() == 2;
        }));
        assertEquals("Bells", ((TextView) category.findViewById(R.id.category_name)).getText().toString());
        saveScreen(category, "online_category");

        // preview: the first audio streams from the server
        String stream = server.getBase() + "/audio-assets.example/ringtones/bell_one.mp3";
        // Registering media info lets ShadowMediaPlayer prepare the stream URL, with a 1000 ms
        // duration and no preparation delay. Without it the preview would not play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(audios.getChildAt(0).findViewById(R.id.music_layout));
        assertTrue("the preview plays", await(10, () -> AudioPlayer.getInstance().isPlaying()));
        assertEquals("bell_one", AudioPlayer.getInstance().getCurrentAudio().getName());

        // one download: the dialog shows the progress, the file lands in the download folder
        tap(audios.getChildAt(0).findViewById(R.id.download_layout));
        assertNotNull("the download dialog shows", shownDialog(category));
        File one = downloaded("bell_one");
        assertTrue("the file is downloaded", await(20, () -> one.exists()));
        // The downloaded bytes must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(root, "audio-assets.example/ringtones/bell_one.mp3").toPath()), Files.readAllBytes(one.toPath()));
        // The DeviceMediaScanner shadow records each path the app asks to have scanned.
        assertTrue("the device's library is told of it", await(5, () -> DeviceMediaScanner.scanned.contains(one.getPath())));
        layout(category);
        // Once downloaded, the first row shows its right-hand layout, while the second row still
        // offers its own download.
        assertEquals(View.VISIBLE, audios.getChildAt(0).findViewById(R.id.right_layout).getVisibility());
        assertEquals(View.VISIBLE, audios.getChildAt(1).findViewById(R.id.download_layout).getVisibility());
        saveScreen(category, "online_downloaded_one");
        // the downloaded file plays from the device, and its row shows the pause icon
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(audios.getChildAt(0).findViewById(R.id.music_layout));
        // Local playback is checked through PlayerManager, not through the AudioPlayer used for
        // the streamed preview.
        assertTrue(await(10, () -> app.editor.PlayerManager.getInstance().isPlaying()));
        layout(category);
        // The row's play icon is compared with the pause drawable as bitmaps with sameAs, since
        // drawable instances differ.
        assertTrue(ContactRingtoneJobTest.image(category.getDrawable(R.drawable.vector_ringtone_setting_pause)).sameAs(
                ContactRingtoneJobTest.image(((android.widget.ImageView) audios.getChildAt(0).findViewById(R.id.ivPLay)).getDrawable())));

        // download all: the rewarded ad, then the rest of the category
        View downloadAll = category.findViewById(R.id.download_category_layout);
        tap(downloadAll);
        // A no_ad_tip toast means no rewarded ad was loaded. The first tap starts the load, so the
        // test waits for it and then taps again.
        if (category.getString(R.string.no_ad_tip).equals(ShadowToast.getTextOfLatestToast())) {
            // no ad was ready yet: the tap started its load
            assertTrue(await(10, () -> AdManager.getInstance().isAdLoaded("ADMOB_VIDEO_REWARD")));
            tap(downloadAll);
        }
        File two = downloaded("bell_two");
        assertTrue("the rest is downloaded", await(20, () -> two.exists()));
        // The download-all control hides once every audio in the category is on the device.
        assertTrue(await(5, () -> downloadAll.getVisibility() == View.GONE));
        // Download all covers only the open category, so the Birds files are never fetched.
        assertFalse(downloaded("bird_one").exists());
        saveScreen(category, "online_downloaded_all");

        // the downloads tab lists both files
        category.finish();
        // The third tab is the downloads tab, which matches page index 2 in the pager.
        tap(((android.view.ViewGroup) online.findViewById(R.id.tab_layout)).getChildAt(2));
        RecyclerView downloads = page(online, 2);
        assertTrue("the downloads tab lists them", await(10, () -> {
            layout(online);
            return downloads.getAdapter().getItemCount() == 2 && downloads.getChildCount() == 2;
        }));
        // A set is used because the order of rows in the downloads list is not asserted.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(text(downloads.getChildAt(i), R.id.list_item_text_name));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("bell_one.mp3", "bell_two.mp3")), names);
        saveScreen(online, "online_downloads");
    }

    /** Opens the first category and waits for its two audios. */
    private static OnlineCategoryActivity openBells(OnlineMusicActivity online) throws Exception {
        // Unlike the first test, this waits only for the laid-out rows, not for the adapter count.
        RecyclerView categories = page(online, 0);
        assertTrue("the categories are listed", await(20, () -> {
            layout(online);
            return categories.getChildCount() == 2;
        }));
        tap(categories.getChildAt(0));
        OnlineCategoryActivity category = open(OnlineCategoryActivity.class, shadowOf(online).getNextStartedActivity());
        RecyclerView audios = category.findViewById(R.id.recyclerview);
        assertTrue("the category's audios are listed", await(10, () -> {
            layout(category);
            return audios.getChildCount() == 2;
        }));
        return category;
    }

    @Test
    public void aHeartAddsADownloadToTheFavouritesAndASecondTapRemovesIt() throws Exception {
        OnlineMusicActivity online = openOnline();
        OnlineCategoryActivity category = openBells(online);
        RecyclerView audios = category.findViewById(R.id.recyclerview);
        // The second row is downloaded here, because the heart only matters for a file that is on
        // the device.
        tap(audios.getChildAt(1).findViewById(R.id.download_layout));
        File two = downloaded("bell_two");
        assertTrue("the file is downloaded", await(20, () -> two.exists()));
        layout(category);
        View heart = audios.getChildAt(1).findViewById(R.id.favorite_btn);
        assertEquals(View.VISIBLE, heart.getVisibility());
        // The heart is visible once the file is downloaded, and it starts unselected.
        assertFalse(heart.isSelected());

        tap(heart);
        assertTrue(heart.isSelected());
        // Favourites are stored in FavoriteManager's preferences, keyed by the downloaded file's
        // path.
        assertTrue(FavoriteManager.getInstance().getPreferences().getAll().containsKey(two.getPath()));
        saveScreen(category, "online_favourite");
        category.finish();
        // The fourth tab is the favourites tab, which matches page index 3.
        tap(((android.view.ViewGroup) online.findViewById(R.id.tab_layout)).getChildAt(3));
        RecyclerView favourites = page(online, 3);
        assertTrue("the favourites tab lists it", await(10, () -> {
            layout(online);
            return favourites.getAdapter().getItemCount() == 1 && favourites.getChildCount() == 1;
        }));
        assertEquals("bell_two.mp3", text(favourites.getChildAt(0), R.id.list_item_text_name));
        saveScreen(online, "online_favourites");

        // the second tap, on the favourites tab's own row, takes it out again
        tap(favourites.getChildAt(0).findViewById(R.id.favorite_btn));
        // Removing the last favourite leaves the preferences empty.
        assertTrue(FavoriteManager.getInstance().getPreferences().getAll().isEmpty());
        assertTrue("the favourites tab is empty", await(10, () -> favourites.getAdapter().getItemCount() == 0));
    }

    @Test
    public void withTheServerStoppedADownloadFailsAndIsOfferedAgain() throws Exception {
        OnlineMusicActivity online = openOnline();
        OnlineCategoryActivity category = openBells(online);
        RecyclerView audios = category.findViewById(R.id.recyclerview);
        // The server is stopped only after the category list has loaded, so only the download
        // request fails.
        server.stop();
        tap(audios.getChildAt(0).findViewById(R.id.download_layout));
        assertTrue("the failure is told", await(20, () ->
                category.getString(R.string.network_request_exception).equals(ShadowToast.getTextOfLatestToast())));
        layout(category);
        View row = audios.getChildAt(0);
        // After the failure the row returns to its download icon and hides the download text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_text).getVisibility());
        assertFalse(downloaded("bell_one").exists());
        assertTrue("the dialog has closed", await(5, () -> shownDialog(category) == null));
        saveScreen(category, "online_download_failed");
        // the row offers the download again, which fails the same way
        int toasts = ShadowToast.shownToastCount();
        tap(row.findViewById(R.id.download_layout));
        assertTrue(await(20, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals(category.getString(R.string.network_request_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerStoppedTheCategoriesComeFromTheLastLoadedList() throws Exception {
        OnlineMusicActivity online = openOnline();
        // This first visit loads the list while the server is still running, which leaves a cached
        // copy in the app's files folder.
        assertTrue("the categories are listed", await(20, () -> page(online, 0).getAdapter().getItemCount() == 2));
        online.finish();
        server.stop();

        OnlineMusicActivity offline = openOnline();
        RecyclerView categories = page(offline, 0);
        // With the server down, the version request fails. The cached list is shown and the
        // progress bar is hidden.
        assertTrue("the version check fails and the cached list shows", await(20, () -> {
            layout(offline);
            return categories.getChildCount() == 2 && offline.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        }));
        // The second category's name confirms that the full list came from the cache.
        assertEquals("Birds", text(categories.getChildAt(1), R.id.category_name));
    }
}
