package i;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alneto.mazuhd.bean.GameItem;

import java.util.ArrayList;

import l7.RewardHost;
import o7.DbOpenHelper;

/**
 * Reads the games table page by page. As a RewardHost it carries the page's AdHost in extra and the
 * reward message in holder.
 */
public class GameRepository implements RewardHost {

    public static final int PAGE_SIZE = 20;

    /** The DbOpenHelper. */
    public Object dbHelper;
    /** The writable SQLiteDatabase, or the reward message. */
    public Object holder;
    /** The column names, or the AdHost. */
    public Object extra;

    public GameRepository(Context context) {
        dbHelper = new DbOpenHelper(context);
        extra = new String[]{"id", "name", "imageUrl", "zipUrl", "weight", "category", "playTime",
                "screenOrientation", "openType", "statusFlag", "bannerPosition"};
    }

    public GameRepository(Object extra, Object holder) {
        this.extra = extra;
        this.holder = holder;
    }

    /**
     * One page of games, highest weight first, then by id.
     */
    public ArrayList<GameItem> queryGames(int page) {
        ArrayList<GameItem> items = new ArrayList<>();
        Cursor cursor = ((SQLiteDatabase) holder).rawQuery(
                "SELECT " + String.join(", ", (String[]) extra) + " FROM games ORDER BY weight DESC, id LIMIT ? OFFSET ?",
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
        cursor.close();
        return items;
    }
}
