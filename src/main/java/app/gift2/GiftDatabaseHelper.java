/*
 * Creates and migrates the SQLite file appwallgame.db, which holds one table, gift. Each row is
 * keyed by a unique package name and carries text fields and integer counters. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is below the one passed
 * here.
 */
package app.gift2;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GiftDatabaseHelper extends SQLiteOpenHelper {
    public GiftDatabaseHelper(Application context) {
        // Version 2 must match the columns onCreate builds; raising it makes the helper run
        // onUpgrade on files already on the device.
        super(context, "appwallgame.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS gift (_id INTEGER PRIMARY KEY AUTOINCREMENT,_index INTEGER DEFAULT 0,package TEXT UNIQUE NOT NULL, title TEXT, details TEXT, icon TEXT, url TEXT, poster TEXT, clicked INTEGER DEFAULT 0, submitted INTEGER DEFAULT 0, r_count INTEGER DEFAULT 0, d_count INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, s_count INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count INTEGER DEFAULT 0, version TEXT, type TEXT, target TEXT )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 file reaches this branch, and it lacks exactly these four columns. New
        // files already get them from onCreate.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE gift ADD s_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD i_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD b_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD target TEXT");
        }
    }
}
