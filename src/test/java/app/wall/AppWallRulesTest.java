/*
 * Robolectric tests of the app wall's rules. GiftQuery picks which gift to offer: never an
 * installed, excluded or tapped one when asked for fresh gifts, with unseen gifts preferred. The
 * result's count covers only new gifts, and GiftDatabase keeps a gift's seen flag when the same
 * list is stored again. ToastUtil.openApp starts an installed app's launcher activity, falls back
 * to its store page, and refuses a null package.
 */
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

import app.util.ToastUtil;
import app.wall.query.GiftQuery;

/** The rules the app wall rests on: which gift is offered, which count as new, what opening one does. */
@RunWith(RobolectricTestRunner.class)
public class AppWallRulesTest {
    /**
     * Minimal gift: package and title are the same string, with the given index. The 3 matches the
     * "3" passed to queryGifts below.
     */
    private static GiftEntity gift(String pkg, int index) throws Exception {
        return GiftEntity.fromJson(new JSONObject().put("package", pkg).put("title", pkg), index, 3);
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

        // true gives fresh, the only gift neither installed, excluded, tapped nor seen; false
        // gives tapped, so a tapped gift is skipped only in the true case.
        assertSame(fresh, new GiftQuery(true).accept(gifts));
        assertSame(tapped, new GiftQuery(false).accept(gifts));
        // Without fresh, the true query falls back to the seen gift rather than returning nothing.
        assertSame("a seen gift when nothing else is left", seen, new GiftQuery(true).accept(gifts.subList(0, 4)));
        // Only an installed and an excluded gift: neither query has anything to offer.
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
        // The seen flag is set on the same object the result holds, and written back to the
        // database.
        seen.setSeen(true);
        app.giftstore.GiftDatabase.getInstance().update(seen, null);
        // Of the four gifts only fresh counts: installed and excluded never count, and seen is now
        // marked seen.
        assertEquals(1, result.getCount());

        List<GiftEntity> stored = new java.util.ArrayList<>(
                app.giftstore.GiftDatabase.getInstance().queryGifts(RuntimeEnvironment.getApplication(), "3"));
        // All four are stored and read back in index order, so positions 2 and 3 are the seen and
        // fresh gifts.
        assertEquals(4, stored.size());
        assertTrue(stored.get(2).isSeen());
        assertFalse(stored.get(3).isSeen());

        // the next load stores the same list again, unseen as it comes: the shown gift stays seen
        app.giftstore.GiftDatabase.getInstance().insertGifts(new java.util.ArrayList<>(Arrays.asList(gift("c.seen", 2), gift("d.fresh", 3))));
        stored = new java.util.ArrayList<>(
                app.giftstore.GiftDatabase.getInstance().queryGifts(RuntimeEnvironment.getApplication(), "3"));
        assertTrue(stored.get(2).isSeen());
        assertFalse(stored.get(3).isSeen());
    }

    @Test
    public void openingAGiftStartsTheInstalledAppElseItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        // Not installed: openApp still returns true and starts the store's details page for the
        // package.
        assertTrue(ToastUtil.openApp(app, "com.example.piano"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.piano", store.getDataString());

        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        // Registering a launcher activity for the package is what lets openApp start the app
        // itself instead of the store.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
        assertTrue(ToastUtil.openApp(app, "com.example.notes"));
        assertEquals("com.example.notes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A null package starts nothing and returns false.
        assertFalse(ToastUtil.openApp(app, null));
    }
}
