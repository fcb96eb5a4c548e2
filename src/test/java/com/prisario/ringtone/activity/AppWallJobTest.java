/*
 * Runs the app-wall flow end to end against a local file server: setUp writes the wall's version
 * answer, its list of three gifts and a one-colour icon for each into a temporary folder laid out
 * by host and path, serves that folder and points ServerAddress.PROPERTY at it, and installs the
 * third gift's package. The single test starts the app from the launcher, waits for the main
 * screen's gift badge and opens the wall from the drawer. It then checks the store link, the gift
 * popup on return to the main screen, a failed reload after the server stops, and the exit
 * fallback screen. AppWallManager is a singleton whose state carries from step to step, so the
 * order of the steps matters.
 */
package com.prisario.ringtone.activity;

import static com.prisario.ringtone.activity.MixJobTest.await;
import static com.prisario.ringtone.activity.MixJobTest.click;
import static com.prisario.ringtone.library.LibraryJobTest.layout;
import static com.prisario.ringtone.activity.MixJobTest.open;
import static com.prisario.ringtone.library.LibraryJobTest.saveScreen;
import static com.prisario.ringtone.activity.MixJobTest.awaitNextStarted;
import static com.prisario.ringtone.activity.MixJobTest.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.appwall.GalleVioActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ad.exit.InterstitialExitController;
import app.common.ServerAddress;
import app.gift.AppWallManager;
import app.wall.gift.GiftDataCallback;
import server.FileServer;
import tool.music.ringtonemaker.R;

/** Job 22: the app wall ("hot apps") against the stand-in wall server, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class AppWallJobTest {
    /**
     * Each row holds package, title, description, icon file name and icon colour; setUp installs
     * the third package, so only the first two are expected on the wall.
     */
    private static final String[][] GIFTS = {
            {"com.example.piano", "Piano Tiles", "Play the piano", "piano", "#E53935"},
            {"com.example.weather", "Sky Weather", "Forecast for a week", "weather", "#1E88E5"},
            {"com.example.notes", "Quick Notes", "Notes in a tap", "notes", "#43A047"}};
    /**
     * A plain instance whose setUp and noCrash are called by hand around this class's own setup
     * and teardown.
     */
    private final MixJobTest base = new MixJobTest();
    private File root;
    private FileServer server;

    @Before
    public void setUp() throws IOException {
        base.setUp();
        // A fresh temporary folder per test; every file under it is served by its relative path.
        root = Files.createTempDirectory("wall").toFile();
        // the version answer and the list, where the loaders ask (pop.properties: https://wall.example/appwall)
        write(new File(root, "wall.example/appwall/version"), "{\"version\":\"3\",\"giftVersion\":2,\"showMode\":1,\"subInterval\":0}");
        StringBuilder list = new StringBuilder("{\"gifts\":[");
        for (String[] gift : GIFTS) {
            // The builder ends in '[' only before the first gift, so that gift gets no comma; the
            // second and third follow a '}' and get one, giving three comma-separated objects.
            list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                    .append("{\"package\":\"").append(gift[0]).append("\",\"title\":\"").append(gift[1])
                    .append("\",\"description\":\"").append(gift[2])
                    .append("\",\"icon\":\"https://img.example/icons/").append(gift[3]).append(".png\"}");
            // The icon is written to the path its list entry points at, named after column 3 of
            // its row.
            Files.write(new File(dirs(new File(root, "img.example/icons")), gift[3] + ".png").toPath(), png(gift[4]));
        }
        write(new File(root, "wall.example/appwall/list"), list.append("]}").toString());
        // Started only after every file is written, so the first request already finds them.
        server = new FileServer(root);
        // Cleared in tearDown, so the address does not leak into other test classes in the same
        // JVM.
        System.setProperty(ServerAddress.PROPERTY, server.getBase());
        // the third gift is an app the device has
        PackageInfo installed = new PackageInfo();
        installed.packageName = GIFTS[2][0];
        // Installed through the shadow package manager, so a package lookup by the app finds the
        // third gift.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() {
        // The test stops the server itself midway; this stop also covers a test that fails before
        // reaching that point.
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
        base.noCrash();
    }

    private static File dirs(File dir) {
        dir.mkdirs();
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        dirs(file.getParentFile());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(String color) {
        // The icon is 48 by 48 pixels in a single colour, so every pixel, including the centre
        // (24, 24) that the test reads, has that colour.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.parseColor(color));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded icon keeps the exact colour; the quality argument does
        // not apply to it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static TextView title(View row) {
        // Assumes a fixed row layout in which the second child is a group whose first child is the
        // title; any other layout throws ClassCastException.
        return (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
    }

    private static ImageView icon(View row) {
        return (ImageView) ((ViewGroup) row).getChildAt(0);
    }

    private static GiftActivity openWall(MainActivity main) throws Exception {
        click(main, R.id.sliding_menu_hot_app);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the drawer's hot apps open a screen", next);
        assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());
        // The drawer item must start GiftActivity; the screen is then built from that intent.
        return open(GiftActivity.class, next);
    }

    @Test
    public void hotAppsListTheGiftsNotInstalledAndOpenTheirStorePage() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, awaitNextStarted(welcome, 20)).setup();
        MainActivity main = controller.get();
        // the main screen's badge counts the gifts not installed and not seen yet
        View badge = main.findViewById(R.id.main_gift_count);
        // Three gifts minus the installed one gives the expected count of 2; each check idles the
        // main looper so that posted badge updates can run.
        assertTrue("the badge shows two new gifts", await(20, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return AppWallManager.getInstance().getGiftCount() == 2 && badge.getVisibility() == View.VISIBLE;
        }));
        saveScreen(main, "app_wall_badge");
        GiftActivity wall = openWall(main);
        // The wall's list is taken as the only child of the content frame.
        ListView list = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("two gifts with their icons", await(20, () -> {
            layout(wall);
            // Both icons being BitmapDrawables shows that each image was fetched and decoded.
            return list.getChildCount() == 2 && icon(list.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                    && icon(list.getChildAt(1)).getDrawable() instanceof BitmapDrawable;
        }));
        assertEquals(GIFTS[0][1], title(list.getChildAt(0)).getText().toString());
        assertEquals(GIFTS[1][1], title(list.getChildAt(1)).getText().toString());
        // All three entries stay in the manager; the installed one is left out only of the shown
        // list.
        assertEquals("the installed one is kept but not listed", 3, AppWallManager.getInstance().getGifts().getGifts().size());
        // Opening the wall marks its gifts as seen, so the count drops to 0 and the badge becomes
        // INVISIBLE rather than GONE.
        assertEquals("seen on the wall, no new ones left", 0, AppWallManager.getInstance().getGiftCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        Bitmap shown = ((BitmapDrawable) icon(list.getChildAt(1)).getDrawable()).getBitmap();
        // Row 1 is the second gift, so a centre pixel in its colour shows that each row got its
        // own icon.
        assertEquals(Color.parseColor(GIFTS[1][4]), shown.getPixel(24, 24));
        saveScreen(wall, "app_wall");

        // a tap opens the store page of that package
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The store start is looked up on the application's shadow, not the wall's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data URI carries the tapped row's package as the details id.
        assertEquals("market://details?id=" + GIFTS[0][0], store.getDataString());

        // back on the main screen after another screen, the popup offers the gift the code picks: one not yet tapped
        wall.finish();
        // Leaving for the cutter and then pausing and resuming the main screen acts out a return
        // from another screen; the cutter's start is dropped so it is not read later.
        click(main, R.id.cutter_view);
        shadowOf(main).getNextStartedActivity();
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull("the gift popup shows", popup);
        assertTrue(popup.isShowing());
        // The first gift was tapped on the wall, so the popup is expected to offer the second.
        assertNotNull(AppStartTest.findByText(popup.getWindow().getDecorView(), GIFTS[1][1]));
        // Only the end of the details text is checked: a space and then the description.
        assertTrue(((TextView) popup.findViewById(R.id.appwall_details)).getText().toString().endsWith(" " + GIFTS[1][2]));
        saveDialog(popup, "app_wall_popup");
        popup.dismiss();

        // with the server gone, the wall opened from the settings asks again (subInterval 0), fails and keeps its list
        server.stop();
        click(main, R.id.sliding_menu_settings);
        SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        // An array because the anonymous observer can only capture effectively final locals; index
        // 0 counts change callbacks and index 1 counts finished loads.
        int[] loads = new int[2];
        GiftDataCallback status = new GiftDataCallback() {
            @Override
            public void onGiftsChanged() {
                loads[0]++;
            }

            @Override
            public void onGiftLoadFinished() {
                loads[1]++;
            }
        };
        AppWallManager.getInstance().addDataObserver(status);
        click(settings, R.id.hot_app);
        GiftActivity again = open(GiftActivity.class, shadowOf(settings).getNextStartedActivity());
        // Exactly one of each shows that a single request was made and ended.
        assertTrue("the wall asked the server and gave up", await(20, () -> loads[0] == 1 && loads[1] == 1));
        // Removed so that this local observer does not remain in the singleton after the test.
        AppWallManager.getInstance().removeDataObserver(status);
        ListView cached = (ListView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        layout(again);
        // Two rows after the failed load show that the earlier list, with its installed entry
        // filtered out, is still used.
        assertEquals(2, cached.getChildCount());
        assertEquals(GIFTS[0][1], title(cached.getChildAt(0)).getText().toString());
        assertEquals(3, AppWallManager.getInstance().getGifts().getGifts().size());

        // without an ad to show, the exit falls back to the gift screen with a gift the device lacks
        // (half a minute after the last full-screen ad, the gap the rate limit asks)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(31, java.util.concurrent.TimeUnit.SECONDS);
        // Run after 31 s of looper time, one second more than the half-minute gap; the screen it
        // starts is recorded on the main screen.
        new InterstitialExitController(main).l(null, true);
        Intent fallback = shadowOf(main).getNextStartedActivity();
        GalleVioActivity gallery = open(GalleVioActivity.class, fallback);
        // The offered gift arrives as a parcelable extra under KEY_GIFT and must be the first, not
        // installed, gift.
        GiftEntity offered = fallback.getParcelableExtra("KEY_GIFT");
        assertEquals(GIFTS[0][1], offered.getTitle());
        assertNotNull(AppStartTest.findByText(gallery.getWindow().getDecorView(), GIFTS[0][1]));
        // The second uninstalled gift must appear on the same screen.
        assertNotNull("the other gift below it", AppStartTest.findByText(gallery.getWindow().getDecorView(), GIFTS[1][1]));
        layout(gallery);
        saveScreen(gallery, "app_wall_exit");
    }

    private static void saveDialog(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // 720 px wide exactly and at most 1782 px high, the screen height at these qualifiers; the
        // bitmap then takes the measured size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1782, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = dirs(new File("target/screens"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
