/*
 * Opens games.db at version 1; onCreate makes the games table the first time the database is
 * opened.
 */
package o7;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the games table that the grid reads and the remote sync fills.
 */
public final class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, "games.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names and their order match GameRepository.columns. id is the primary key, so
        // inserting a known id with CONFLICT_REPLACE overwrites that row.
        db.execSQL("CREATE TABLE games (id INTEGER PRIMARY KEY, name TEXT, imageUrl TEXT, zipUrl TEXT, weight INTEGER,"
                + " category TEXT, playTime INTEGER, screenOrientation INTEGER, openType INTEGER, statusFlag TEXT,"
                + " bannerPosition INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
