package app.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.prisario.appwall.GiftEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import app.gift.WallUrlConfig;
import app.util.ToastUtil;
import app.wall.query.GiftQuery;

/** The rules the app wall rests on: which address, which gift is offered, what opening one does. */
@RunWith(RobolectricTestRunner.class)
public class AppWallRulesTest {
    private static GiftEntity gift(String pkg, int index) throws Exception {
        return GiftEntity.fromJson(new JSONObject().put("package", pkg).put("title", pkg), index, 3);
    }

    @Test
    public void theRegionsAddressWinsOverTheDefaultAndOnlyHttpCounts() {
        Properties props = new Properties();
        props.setProperty("url", "https://wall.example/appwall/");
        props.setProperty("url.india", "https://wall.example/in");
        assertEquals("https://wall.example/in/version?tag=india", new WallUrlConfig(props, "india").getVersionUrl("india"));
        assertEquals("https://wall.example/appwall/list?tag=default&version=3",
                new WallUrlConfig(props, "default").getListUrl("default", "3"));
        assertFalse(new WallUrlConfig(new Properties(), "default").isValid());
        props.setProperty("url", "wall.example/appwall");
        assertFalse(new WallUrlConfig(props, "default").isValid());
    }

    @Test
    public void theOfferSkipsInstalledExcludedAndTappedGiftsAndPrefersUnseenOnes() throws Exception {
        GiftEntity installed = gift("a.installed", 0);
        installed.setInstalled(true);
        GiftEntity excluded = gift("b.excluded", 1);
        excluded.setExcluded(true);
        GiftEntity tapped = gift("c.tapped", 2);
        tapped.setClickCount(1);
        GiftEntity seen = gift("d.seen", 3);
        seen.setSeen(true);
        GiftEntity fresh = gift("e.fresh", 4);
        List<GiftEntity> gifts = Arrays.asList(installed, excluded, tapped, seen, fresh);

        assertSame(fresh, new GiftQuery(true).accept(gifts));
        assertSame(tapped, new GiftQuery(false).accept(gifts));
        assertSame("a seen gift when nothing else is left", seen, new GiftQuery(true).accept(gifts.subList(0, 4)));
        assertNull(new GiftQuery(false).accept(gifts.subList(0, 2)));
    }

    @Test
    public void theBadgeCountsOnlyNewGiftsAndASeenGiftStaysSeenInTheDatabase() throws Exception {
        GiftEntity installed = gift("a.installed", 0);
        installed.setInstalled(true);
        GiftEntity excluded = gift("b.excluded", 1);
        excluded.setExcluded(true);
        GiftEntity seen = gift("c.seen", 2);
        GiftEntity fresh = gift("d.fresh", 3);
        model.GiftLoadResult result = new model.GiftLoadResult();
        result.getGifts().addAll(Arrays.asList(installed, excluded, seen, fresh));
        app.giftstore.GiftDatabase.getInstance().insertGifts(result.getGifts());
        seen.setSeen(true);
        app.giftstore.GiftDatabase.getInstance().update(seen, null);
        assertEquals(1, result.getCount());

        List<GiftEntity> stored = new java.util.ArrayList<>(
                app.giftstore.GiftDatabase.getInstance().queryGifts(RuntimeEnvironment.getApplication(), "3"));
        assertEquals(4, stored.size());
        assertTrue(stored.get(2).isSeen());
        assertFalse(stored.get(3).isSeen());
    }

    @Test
    public void theLibrarysGiftRowGoesInFourthAndLeavesNoSlotWhenDropped() throws Exception {
        List<com.prisario.ringtone.entity.Audio> songs = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) {
            songs.add(new com.prisario.ringtone.entity.Audio(i + 1));
        }
        androidx.core.util.Pair in = app.alertfactory.AppWallManager.insertGiftAudio(new androidx.core.util.Pair(-1, songs), gift("a.piano", 0));
        assertEquals(3, in.first);
        assertEquals("a.piano", songs.get(3).getTitle());
        androidx.core.util.Pair out = app.alertfactory.AppWallManager.insertGiftAudio(in, null);
        assertEquals(-1, out.first);
        assertEquals(5, songs.size());
        assertEquals(4, songs.get(3).getId());
    }

    @Test
    public void openingAGiftStartsTheInstalledAppElseItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ToastUtil.openApp(app, "com.example.piano"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.piano", store.getDataString());

        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
        assertTrue(ToastUtil.openApp(app, "com.example.notes"));
        assertEquals("com.example.notes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertFalse(ToastUtil.openApp(app, null));
    }
}
