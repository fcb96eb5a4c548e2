package app.giftstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.appwall.GiftEntity;

import app.util.ActivityTracker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gift lists by list version. Table "gift" holds the app wall's gifts (kind 0), the game wall's
 * records (kind 1) share it.
 */
public final class GiftDatabase extends SQLiteOpenHelper {
    public static final int KIND_APP = 0;
    public static final int KIND_GAME = 1;
    private static volatile GiftDatabase instance;

    private GiftDatabase(Context context) {
        super(context, "appwall_gift.db", null, 1);
    }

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

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gift (kind INTEGER NOT NULL, version TEXT NOT NULL, idx INTEGER, package TEXT NOT NULL,"
                + " title TEXT, description TEXT, details TEXT, icon TEXT, poster TEXT, url TEXT, poster_style INTEGER,"
                + " excluded INTEGER, click_count INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, PRIMARY KEY (kind, version, package))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS gift");
        onCreate(db);
    }

    public int countGifts(String version) {
        return count(KIND_APP, version);
    }

    public int count(int kind, String version) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM gift WHERE kind = ? AND version = ?",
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

    public void insert(int kind, ArrayList gifts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object item : gifts) {
                GiftEntity gift = (GiftEntity) item;
                if (gift.getPackageName() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("kind", kind);
                values.put("version", String.valueOf(gift.getVersion()));
                values.put("idx", gift.getIndex());
                values.put("package", gift.getPackageName());
                values.put("title", gift.getTitle());
                values.put("description", gift.getDescription());
                values.put("details", gift.getDetails());
                values.put("icon", gift.getIconUrl());
                values.put("poster", gift.getPosterUrl());
                values.put("url", gift.getPath());
                values.put("poster_style", gift.isPosterStyle() ? 1 : 0);
                values.put("excluded", gift.isExcluded() ? 1 : 0);
                values.put("click_count", gift.getClickCount());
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
        Cursor cursor = getReadableDatabase().query("gift", null, "kind = ? AND version = ?",
                new String[]{String.valueOf(KIND_APP), String.valueOf(version)}, null, null, "idx ASC");
        try {
            while (cursor.moveToNext()) {
                GiftEntity gift = new GiftEntity();
                gift.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("idx")));
                gift.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package")));
                gift.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                gift.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                gift.setDetails(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                gift.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                gift.setPosterUrl(cursor.getString(cursor.getColumnIndexOrThrow("poster")));
                gift.setPath(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                gift.setPosterStyle(cursor.getInt(cursor.getColumnIndexOrThrow("poster_style")) != 0);
                gift.setExcluded(cursor.getInt(cursor.getColumnIndexOrThrow("excluded")) != 0);
                gift.setClickCount(cursor.getInt(cursor.getColumnIndexOrThrow("click_count")));
                gift.setSeen(cursor.getInt(cursor.getColumnIndexOrThrow("seen")) != 0);
                try {
                    gift.setVersion(Integer.parseInt(version));
                } catch (NumberFormatException e) {
                    gift.setVersion(0);
                }
                gift.setInstalled(isInstalled(context, gift.getPackageName()));
                gifts.add(gift);
            }
        } finally {
            cursor.close();
        }
        return gifts;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Saves the gift's click count and whether the wall showed it. */
    public void update(GiftEntity gift, com.airbnb.lottie.a_2 listener) {
        ContentValues values = new ContentValues();
        values.put("click_count", gift.getClickCount());
        values.put("seen", gift.isSeen() ? 1 : 0);
        getWritableDatabase().update("gift", values, "kind = ? AND package = ?",
                new String[]{String.valueOf(KIND_APP), gift.getPackageName()});
    }
}
