/*
 * Keeps gift rows in SQLite behind a lazily created singleton. insert writes a batch in one
 * transaction, replacing clashing rows and carrying over an earlier seen flag for the same
 * package. queryGifts reads the app wall's rows of one version back into GiftEntity objects in
 * list order and checks each package against the device. count answers how many rows one kind and
 * version has, and update writes click and seen state back. Kind and version are stored and
 * compared as strings.
 */
package app.giftstore;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.appwall.GiftEntity;

import app.gift2.GiftDatabaseHelper;
import app.util.ActivityTracker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gift lists by list version, in the gift table of appwallgame.db (GiftDatabaseHelper). The app
 * wall's gifts (type 0) and the game wall's records (type 1) share it, one row a package. details
 * holds a gift's description, clicked its tap count, s_count 1 once the wall showed it, b_count 1
 * when it is excluded, target "poster" when it shows as a poster.
 */
public final class GiftDatabase {
    public static final int KIND_APP = 0;
    public static final int KIND_GAME = 1;
    /**
     * volatile makes the instance built under the lock visible to threads that read it without the
     * lock.
     */
    private static volatile GiftDatabase instance;

    private final GiftDatabaseHelper helper;

    private GiftDatabase(Application context) {
        helper = new GiftDatabaseHelper(context);
    }

    /**
     * Double-checked locking: the first call builds the helper from whatever application
     * ActivityTracker holds at that moment.
     */
    public static GiftDatabase getInstance() {
        if (instance == null) {
            synchronized (GiftDatabase.class) {
                if (instance == null) {
                    instance = new GiftDatabase(ActivityTracker.getInstance().getApplication2());
                }
            }
        }
        return instance;
    }

    public int countGifts(String version) {
        return count(KIND_APP, version);
    }

    /**
     * Example: count(1, "12") counts game wall rows of version 12; with no match COUNT(*) gives 0.
     */
    public int count(int kind, String version) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM gift WHERE type = ? AND version = ?",
                new String[]{String.valueOf(kind), String.valueOf(version)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void insertGifts(ArrayList gifts) {
        insert(KIND_APP, gifts);
    }

    /**
     * The whole batch is one transaction; an exception before setTransactionSuccessful rolls back
     * every row of it.
     */
    public void insert(int kind, ArrayList gifts) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object item : gifts) {
                GiftEntity gift = (GiftEntity) item;
                // A gift without a package name is skipped and never written.
                if (gift.getPackageName() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("type", String.valueOf(kind));
                values.put("version", String.valueOf(gift.getVersion()));
                values.put("_index", gift.getIndex());
                values.put("package", gift.getPackageName());
                values.put("title", gift.getTitle());
                values.put("details", gift.getDescription());
                values.put("icon", gift.getIconUrl());
                values.put("poster", gift.getPosterUrl());
                values.put("url", gift.getPath());
                values.put("target", gift.isPosterStyle() ? "poster" : null);
                values.put("b_count", gift.isExcluded() ? 1 : 0);
                values.put("clicked", gift.getClickCount());
                // The seen flag sticks: if any row of this kind and package already has s_count
                // set, even one of an older version, the new row keeps it. The lookup runs inside
                // the same transaction, before the replace.
                values.put("s_count", gift.isSeen() || wasSeen(db, kind, gift.getPackageName()) ? 1 : 0);
                // A row that clashes with an existing one on the table's unique constraints
                // replaces it instead of failing the batch.
                db.insertWithOnConflict("gift", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The app wall's gifts of a version in list order, with their installed state on this device. */
    public Collection queryGifts(Context context, String version) {
        ArrayList gifts = new ArrayList();
        // Only app wall rows (type 0) are read, ordered by _index ascending.
        Cursor cursor = helper.getReadableDatabase().query("gift", null, "type = ? AND version = ?",
                new String[]{String.valueOf(KIND_APP), String.valueOf(version)}, null, null, "_index ASC");
        try {
            while (cursor.moveToNext()) {
                GiftEntity gift = new GiftEntity();
                gift.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_index")));
                gift.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package")));
                gift.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                gift.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                gift.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                gift.setPosterUrl(cursor.getString(cursor.getColumnIndexOrThrow("poster")));
                gift.setPath(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                gift.setPosterStyle("poster".equals(cursor.getString(cursor.getColumnIndexOrThrow("target"))));
                gift.setExcluded(cursor.getInt(cursor.getColumnIndexOrThrow("b_count")) != 0);
                gift.setClickCount(cursor.getInt(cursor.getColumnIndexOrThrow("clicked")));
                gift.setSeen(cursor.getInt(cursor.getColumnIndexOrThrow("s_count")) != 0);
                // The version comes from the argument, not from a column; "7" becomes 7, and a
                // non-numeric value becomes 0.
                try {
                    gift.setVersion(Integer.parseInt(version));
                } catch (NumberFormatException e) {
                    gift.setVersion(0);
                }
                // One package lookup is made for each row.
                gift.setInstalled(isInstalled(context, gift.getPackageName()));
                gifts.add(gift);
            }
        } finally {
            cursor.close();
        }
        return gifts;
    }

    /**
     * An existence check: LIMIT 1 stops at the first seen row.
     */
    private static boolean wasSeen(SQLiteDatabase db, int kind, String packageName) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM gift WHERE type = ? AND package = ? AND s_count != 0 LIMIT 1",
                new String[]{String.valueOf(kind), packageName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * getPackageInfo throws when the package is absent; any exception counts as not installed.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Saves the gift's click count and whether the wall showed it. */
    public void update(GiftEntity gift, com.airbnb.lottie.CommonHelpers listener) {
        ContentValues values = new ContentValues();
        values.put("clicked", gift.getClickCount());
        values.put("s_count", gift.isSeen() ? 1 : 0);
        // Every app wall row with this package is updated, whatever its version, so the counts
        // carry across list versions.
        helper.getWritableDatabase().update("gift", values, "type = ? AND package = ?",
                new String[]{String.valueOf(KIND_APP), gift.getPackageName()});
    }
}
