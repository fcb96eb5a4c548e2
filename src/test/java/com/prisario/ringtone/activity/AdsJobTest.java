/*
 * Robolectric tests of the app's ads, consent, exit flow and rating, driven from the welcome and
 * main screens through fake ad and consent libraries whose loads can be switched to fail. Most
 * tests call freshAds to reset the process-wide ad manager, then startMain to go from the welcome
 * screen to the main one, and count interstitial opens through DeviceIds. setUp and tearDown undo
 * the process-wide state a test leaves behind and turn any crash on another thread into a failure.
 * Several dialogs and screens are drawn to PNG files under target/screens.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;
import com.prisario.adv.BannerAdsContainer;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ad.exit.ThrottledExitController;
import app.config.DeviceIds;
import app.dialog3.ExitDialog;
import app.dialog3.LeaveDialog;
import app.dialog3.RateDialog;
import tool.music.ringtonemaker.R;

/** Jobs 17, 18, 19 (consent) and 21: the ads from the start, consent, the exit flow and rating. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class AdsJobTest {
    /**
     * Every ad placement freshAds drops, so no test starts with an ad loaded by an earlier one.
     */
    private static final String[] GROUPS = {"ADMOB_INTERSTITIAL_MAIN", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_INTERSTITIAL_EXIT",
            "ADMOB_BANNER", "ADMOB_NATIVE", "ADMOB_NATIVE_EXIT", "ADMOB_VIDEO_REWARD", "ADMOB_APP_OPEN"};

    /**
     * The package of the gift giftFromTheWall adds; tearDown marks it installed so later tests are
     * not offered it.
     */
    private static final String GIFT_PACKAGE = "com.example.puzzle";

    @Before
    public void setUp() {
        // Crashes on other threads are collected instead of going unnoticed, and tearDown fails
        // the test on them.
        MixJobTest.crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> MixJobTest.crashes.add(e));
        // The fake media store, registered under the "media" authority, answers the audio and
        // video queries the screens make.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        // the ad manager and the feature counters live as long as the process: start as a fresh one would
        ThrottledExitController.resetState();
    }

    @After
    public void tearDown() {
        // the wall's gift list lives as long as the process: the gift counts as installed from now on
        app.gift.AppWallManager.getInstance().getGifts().onGiftInstallStateChanged(GIFT_PACKAGE, true);
        // a "later" on the rate dialog holds the exit dialog back for the rest of the process
        DeviceIds.setSuppressAd(false);
        // Switch the fakes back to their defaults, so a test that made loads fail or required
        // consent does not carry that into the next one.
        MobileAds.setLoadsFail(false);
        UserMessagingPlatform.setConsentRequired(false);
        // Dismiss any leave or exit dialog still open from this test.
        LeaveDialog.dismissCurrent();
        ExitDialog.dismissCurrent();
        // The first crash caught on another thread fails the test, with that crash as its cause.
        for (Throwable e : MixJobTest.crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    /**
     * The ad manager lives as long as the process, and a later start in it is a warm one (Welcome
     * then skips initAds): drop what an earlier run left, then load as the program's cold start does.
     */
    static void freshAds() {
        // The caller's setting is saved and restored at the end, so a test that set loads to fail
        // before calling this keeps failing loads.
        boolean fail = MobileAds.loadsFail();
        MobileAds.setLoadsFail(true);
        // Loads are failing while every placement is marked consumed, so no load started meanwhile
        // leaves an ad behind.
        for (String group : GROUPS) {
            com.prisario.adv.AdManager.getInstance().markConsumed(group);
        }
        idle(100);
        MobileAds.setLoadsFail(fail);
        idle(61_000); // past the failed placements' rest
        // Then the ad load the program's cold start runs, now with the caller's load setting.
        app.ringtone.util.AdManager.initAds(RuntimeEnvironment.getApplication());
        idle(100);
    }

    static void idle(long ms) {
        // Advances the main looper's clock and runs what falls due, so posted delays of the code
        // under test pass in test time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static int interstitialsOpened() {
        // The counter the tests read as interstitials opened so far; the tests compare it before
        // and after an action.
        return DeviceIds.getShowCount(2);
    }

    static MainActivity startMain() throws Exception {
        // The welcome screen is built from the launcher intent; awaitNextStarted waits for the
        // activity it starts next, and that intent opens the main screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, MixJobTest.launcherIntent()).setup().get();
        Intent next = MixJobTest.awaitNextStarted(welcome, 20);
        assertTrue("welcome routes on and closes", welcome.isFinishing());
        return MixJobTest.open(MainActivity.class, next);
    }

    static void saveDialog(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        // Exact screen width and unspecified height, so the dialog's own content sets the height
        // of the picture.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, w, decor.getMeasuredHeight());
        // At least 1 pixel high, since a bitmap cannot be created with zero height.
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, decor.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // A grey background, so transparent parts of the dialog are visible in the picture.
        bitmap.eraseColor(0xFF808080);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startShowsTheMainInterstitialAndDismissesItBeforeMain() throws Exception {
        freshAds();
        MainActivity main = startMain();
        assertEquals("the main interstitial opened once", 1, interstitialsOpened());
        // The interstitial opened and was closed again before the main screen came up.
        assertEquals("and is off the screen", 0, ad.settings.AdSettings.getShowingCount());
        assertFalse(DeviceIds.isAdShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void featureInterstitialShowsAsOftenAsTheLimitsAllow() throws Exception {
        freshAds();
        MainActivity main = startMain();
        int before = interstitialsOpened();
        StringBuilder shown = new StringBuilder();
        // Five opens of the cutter, each more than 30 s apart, record which of them showed a
        // feature interstitial.
        for (int i = 1; i <= 5; i++) {
            idle(31_000); // more than the 30 s the code keeps between two full-screen ads
                MixJobTest.click(main, R.id.cutter_view);
            AudioSelectActivity select = MixJobTest.open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity());
            idle(500);
            if (interstitialsOpened() > before) {
                shown.append(i).append(' ');
                before = interstitialsOpened();
            }
            // Closing the select screen returns to the main screen for the next open.
            select.finish();
        }
        // With the limits in force, the ad appears on the second and fifth opens only.
        assertEquals("shown on these opens", "2 5 ", shown.toString());
    }

    @Test
    public void bannerShowsInTheMixScreen() throws Exception {
        freshAds();
        AudioMixActivity mix = MixJobTest.openMixer(MixJobTest.pickBoth());
        idle(200);
        ViewGroup banner = mix.findViewById(R.id.main_adv_banner_layout);
        // The banner container holds exactly one child, the ad view itself.
        assertTrue(banner instanceof BannerAdsContainer);
        assertEquals("the banner's ad view", 1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        com.prisario.ringtone.library.LibraryJobTest.saveScreen(mix, "ads_mix_banner");
    }

    @Test
    public void withLoadsFailingEveryFlowGoesOnWithoutItsAd() throws Exception {
        // Set before freshAds, which keeps it, so every load in this test fails.
        MobileAds.setLoadsFail(true);
        freshAds();
        MainActivity main = startMain();
        assertEquals(0, interstitialsOpened());

        // the second open is the one the limits allow an ad on
        for (int i = 0; i < 2; i++) {
            idle(31_000);
            MixJobTest.click(main, R.id.cutter_view);
            MixJobTest.open(AudioSelectActivity.class, shadowOf(main).getNextStartedActivity()).finish();
            idle(500);
        }
        // Even on the open where the limits allow an ad, none shows when nothing could load.
        assertEquals(0, interstitialsOpened());

        // no interstitial, no native ad and no gift: back ends the app at once
        main.onBackPressed();
        idle(200);
        // With nothing to show, no exit dialog appears and back finishes the main screen at once.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(main.isFinishing());
    }

    @Test
    public void requiredConsentShowsTheFormThenLoadsAds() throws Exception {
        // the start's loads fail; the consent's loads come later and succeed
        MobileAds.setLoadsFail(true);
        freshAds();
        // Consent is required only after the start's failed loads, so any ads loaded later come
        // from the consent flow.
        UserMessagingPlatform.setConsentRequired(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, MixJobTest.launcherIntent()).setup().get();
        Intent next = MixJobTest.awaitNextStarted(welcome, 20);
        // Loads succeed from here on, which the consent's loads come after.
        MobileAds.setLoadsFail(false);
        idle(61_000); // past the failed placements' rest
        MixJobTest.open(MainActivity.class, next);
        idle(500);
        com.prisario.adv.AdManager ads = com.prisario.adv.AdManager.getInstance();
        // Consent loads the features interstitial and the native ad, while the main interstitial
        // stays unloaded.
        assertTrue(ads.isLoaded("ADMOB_INTERSTITIAL_FEATURES"));
        assertTrue(ads.isLoaded("ADMOB_NATIVE"));
        assertFalse("not one the consent loads", ads.isLoaded("ADMOB_INTERSTITIAL_MAIN"));
    }

    @Test
    public void consentNotRequiredLoadsNothing() throws Exception {
        MobileAds.setLoadsFail(true);
        freshAds();
        // Same sequence as the test above but without required consent: with the start's loads
        // failed, no loads follow.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, MixJobTest.launcherIntent()).setup().get();
        Intent next = MixJobTest.awaitNextStarted(welcome, 20);
        MobileAds.setLoadsFail(false);
        idle(61_000);
        MixJobTest.open(MainActivity.class, next);
        idle(500);
        assertFalse(com.prisario.adv.AdManager.getInstance().isLoaded("ADMOB_INTERSTITIAL_FEATURES"));
    }

    // ---- the exit flow: back on the main screen ----

    /** Back on the main screen with the drawer closed; the activity is finishing when the app ends. */
    static void back(MainActivity main) {
        main.onBackPressed();
        idle(100);
    }

    @Test
    public void firstBackWithNoExitAdReadyEndsTheAppAtOnce() throws Exception {
        freshAds();
        MainActivity main = startMain();
        // The count before back, so the assertion below shows back opened no interstitial.
        int opened = interstitialsOpened();
        back(main);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertEquals(opened, interstitialsOpened());
        assertTrue(main.isFinishing());
        // and the exit placements load for the next time
        assertTrue(com.prisario.adv.AdManager.getInstance().isLoaded("ADMOB_INTERSTITIAL_EXIT"));
        assertTrue(com.prisario.adv.AdManager.getInstance().isLoaded("ADMOB_NATIVE_EXIT"));
    }

    @Test
    public void backWithTheExitInterstitialReadyShowsItWithTheLeaveDialogThenEnds() throws Exception {
        freshAds();
        // The first run's back loads the exit placements, so this second start finds them ready.
        back(startMain());
        MainActivity main = startMain();
        int opened = interstitialsOpened();
        main.onBackPressed();
        idle(10);
        // The exit interstitial opens within 10 ms of back, and the leave dialog is shown with it.
        assertEquals(opened + 1, interstitialsOpened());
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave instanceof LeaveDialog);
        assertTrue(leave.isShowing());
        saveDialog(leave, "ads_leave_dialog");
        // The app is not finished while the leave dialog is up.
        assertFalse(main.isFinishing());
        idle(2100); // 2 s after the ad closed
        assertFalse(leave.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithOnlyTheNativeAdReadyShowsTheExitDialogWhoseConfirmEnds() throws Exception {
        freshAds();
        back(startMain());
        // the next exit uses the interstitial, which then fails to load again
        MobileAds.setLoadsFail(true);
        // This second run's back shows the interstitial loaded by the first run.
        MainActivity second = startMain();
        back(second);
        // Its leave dialog closes 2 s later and the second run ends.
        idle(2100);
        assertTrue(second.isFinishing());

        // Third run: the exit interstitial failed to reload, but the native exit ad is still
        // loaded, so back shows the exit dialog.
        MainActivity main = startMain();
        back(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        ViewGroup adContainer = dialog.findViewById(R.id.appwall_layout_container);
        // The native ad is the dialog's single child in this container.
        assertEquals("the native ad", 1, adContainer.getChildCount());
        saveDialog(dialog, "ads_exit_dialog");

        // Confirm closes the dialog and ends the app.
        dialog.findViewById(R.id.appwall_exit_confirm).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    // ---- rating ----

    /** A gift in the app wall's list, as the wall's loader hands over a server answer. */
    static void giftFromTheWall() {
        // A one-gift server answer; its 1 matches the 1 given to onGiftLoadEnd.
        model.GiftLoadResult result = model.GiftLoadResult.parse("{\"gifts\":[{\"package\":\"" + GIFT_PACKAGE
                + "\",\"title\":\"Puzzle\",\"description\":\"A puzzle a day\"}]}", 1);
        app.gift.AppWallManager.getInstance().getGifts().onGiftLoadEnd(1, result);
    }

    /** Back on the main screen with a gift to offer and network: the rate dialog. */
    static RateDialog rateDialogOnBack(MainActivity main) throws Exception {
        back(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
        saveDialog(dialog, "ads_rate_dialog");
        // dark words on the light dialog and on its green Install, and a prompt before any star is given
        for (int id : new int[]{R.id.adv_rate_title, R.id.adv_rate_details, R.id.adv_gift_title, R.id.adv_gift_skip}) {
            // Each of these texts must be dark, with a luminance below 0.2.
            assertTrue(TrimJobTest.luminance(((android.widget.TextView) dialog.findViewById(id)).getCurrentTextColor()) < 0.2);
        }
        // The details text is the first prompt while no star has been given.
        assertEquals(main.getString(R.string.adv_rate_tip_1), ((android.widget.TextView) dialog.findViewById(R.id.adv_rate_details)).getText().toString());
        return (RateDialog) dialog;
    }

    static View star(Dialog dialog, int index) {
        ViewGroup stars = dialog.findViewById(R.id.adv_rate_star_container);
        // Each child of the star container holds the clickable star tagged "rate".
        return stars.getChildAt(index).findViewWithTag("rate");
    }

    @Test
    public void fiveStarsOpenTheStoreAndKeepTheApp() throws Exception {
        freshAds();
        giftFromTheWall();
        MainActivity main = startMain();
        RateDialog dialog = rateDialogOnBack(main);
        // Index 4 is the fifth star.
        star(dialog, 4).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        // Five stars start the store's details page for this app and close the dialog.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertFalse("rating does not go on to the exit", main.isFinishing());
        // After rating, the gift is no longer available, so the rate dialog is not offered again.
        assertFalse("rated: no more rate dialog", app.gift.GiftVersionStore.isGiftAvailable());
    }

    @Test
    public void twoStarsKeepTheDialogAndLaterGoesOnWithTheExit() throws Exception {
        freshAds();
        giftFromTheWall();
        MainActivity main = startMain();
        RateDialog dialog = rateDialogOnBack(main);
        // Index 1 is the second star: the dialog stays open with its rate button enabled, and
        // nothing is started.
        star(dialog, 1).performClick();
        idle(100);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.adv_rate_rate).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Later closes the dialog and goes on with the exit, finishing the main screen.
        dialog.findViewById(R.id.adv_rate_later).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerRateOpensTheStorePage() throws Exception {
        freshAds();
        MainActivity main = startMain();
        // The drawer must be open, and its animation done, before its rate item can be clicked.
        main.toggleMenu();
        idle(500);
        MixJobTest.click(main, R.id.sliding_menu_rate_for_us);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The drawer's rate item opens this app's store page with a view intent.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }
}
