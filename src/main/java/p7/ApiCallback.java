/*
 * One raw Callback class serves all four GameApi calls, and kind tells it how to read
 * ApiResponse.data. An unsuccessful status, an empty body and null data all go through onFailure,
 * so the refresh spinner stops on any problem with the list. Kind 0 and kind 3 cast the activity,
 * so it must be WebViewActivity for kind 0 and MainActivity for kind 3.
 */
package p7;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alneto.mazuhd.MainActivity;
import com.alneto.mazuhd.bean.ApiResponse;
import com.alneto.mazuhd.bean.GameItem;
import com.alneto.mazuhd.ui.WebViewActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers of the game API. Kind 0: a game's info (its banner), 1: the reward report, 2: the play-time
 * report, 3: the remote games list. Retrofit answers on its own thread, so UI work is posted.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ApiCallback implements Callback {

    private static final String TAG = "ApiCallback";

    private final Activity activity;
    private final int kind;

    public ApiCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Because the types are raw, the body is cast to ApiResponse here, and its data is cast
        // for each kind below.
        ApiResponse body = (ApiResponse) response.body();
        if (!response.isSuccessful() || body == null || body.data == null) {
            // The failure carries the HTTP code, so a 200 answer with null data is logged as "HTTP
            // 200".
            onFailure(call, new IllegalStateException("HTTP " + response.code()));
            return;
        }
        if (kind == 0) {
            activity.runOnUiThread(() -> showBanner((WebViewActivity) activity, (GameItem) body.data));
        } else if (kind == 3) {
            activity.runOnUiThread(() -> saveGames((MainActivity) activity, (List<GameItem>) body.data));
        } else {
            // Kinds 1 and 2 only log the server's reply.
            Log.d(TAG, (kind == 1 ? "reward" : "play time") + " reported: " + body.data);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.w(TAG, "call " + kind + " failed: " + t);
        // Only the list call stops the spinner; other failures are just logged.
        if (kind == 3) {
            activity.runOnUiThread(() -> ((MainActivity) activity).swipeRefreshLayout.setRefreshing(false));
        }
    }

    private static void showBanner(WebViewActivity activity, GameItem info) {
        // bannerPosition 0 means no banner, 1 places it full width at the top and any other value
        // places it at the bottom.
        int position = info.getBannerPosition();
        if (position != 0) {
            activity.frameLayout.addView(activity.adManager.getBannerView(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    position == 1 ? Gravity.TOP : Gravity.BOTTOM));
        }
    }

    // Writes each game by id, so a game sent again replaces its row and the other rows stay. It
    // then has MainActivity reload the list and turns load-more back on, since load-more may have
    // stopped at the old end of the list.
    private static void saveGames(MainActivity activity, List<GameItem> games) {
        SQLiteDatabase db = activity.database.db;
        for (GameItem item : games) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("imageUrl", item.getImageUrl());
            values.put("zipUrl", item.getZipUrl());
            values.put("weight", item.getWeight());
            values.put("category", item.getCategory());
            values.put("playTime", item.getPlayTime());
            values.put("screenOrientation", item.getScreenOrientation());
            values.put("openType", item.getOpenType());
            values.put("statusFlag", item.getStatusFlag());
            values.put("bannerPosition", item.getBannerPosition());
            // CONFLICT_REPLACE deletes the existing row with the same id and inserts the new one.
            db.insertWithOnConflict("games", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        activity.loadGameList();
        activity.adapter.getRefreshController().enabled = true;
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
