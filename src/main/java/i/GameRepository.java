/*
 * Holds the database helper and the open database that the grid and the remote sync share, and
 * turns rows of the games table into GameItem objects in a fixed page order. db must be set before
 * queryGames is called, because queryGames reads it directly.
 */
package i;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alneto.mazuhd.bean.GameItem;

import java.util.ArrayList;

import o7.DbOpenHelper;

/**
 * Reads the games table page by page.
 */
public class GameRepository {

    /**
     * Rows per page, so page n covers sorted rows n*20 to n*20+19.
     */
    public static final int PAGE_SIZE = 20;

    public DbOpenHelper dbHelper;
    /** The writable database, opened by MainActivity. */
    public SQLiteDatabase db;
    /**
     * The order matters: queryGames reads the cursor by position, so index 0 is id and index 10 is
     * bannerPosition.
     */
    public String[] columns;

    public GameRepository(Context context) {
        dbHelper = new DbOpenHelper(context);
        columns = new String[]{"id", "name", "imageUrl", "zipUrl", "weight", "category", "playTime",
                "screenOrientation", "openType", "statusFlag", "bannerPosition"};
    }

    /**
     * One page of games, highest weight first, then by id.
     */
    public ArrayList<GameItem> queryGames(int page) {
        ArrayList<GameItem> items = new ArrayList<>();
        // Sorting on weight and then id keeps pages stable while the table is unchanged; page 2
        // runs with LIMIT 20 OFFSET 40.
        Cursor cursor = db.rawQuery(
                "SELECT " + String.join(", ", columns) + " FROM games ORDER BY weight DESC, id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(page * PAGE_SIZE)});
        while (cursor.moveToNext()) {
            GameItem item = new GameItem();
            item.setId(cursor.getInt(0));
            item.setName(cursor.getString(1));
            item.setImageUrl(cursor.getString(2));
            item.setZipUrl(cursor.getString(3));
            item.setWeight(cursor.getInt(4));
            item.setCategory(cursor.getString(5));
            item.setPlayTime(cursor.getLong(6));
            item.setScreenOrientation(cursor.getInt(7));
            item.setOpenType(cursor.getInt(8));
            item.setStatusFlag(cursor.getString(9));
            item.setBannerPosition(cursor.getInt(10));
            items.add(item);
        }
        // A page past the end returns an empty list, which RefreshListener treats as the end of
        // the games.
        cursor.close();
        return items;
    }
}
