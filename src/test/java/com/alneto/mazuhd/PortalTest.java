/*
 * Robolectric tests of the portal's main screen: start-up settings and advertising id, the grid's
 * order and stored rows, the pull-to-refresh sync, paging at the grid's end, and opening a game
 * after the interstitial. Each test starts with Host.start, so the app talks to the local API
 * server and its stub games. The helpers open MainActivity with the main looper idled, write rows
 * straight into its games table and fire the refresh listener the way a pull would. Most checks
 * poll through Host.waitFor because the API answers on another thread.
 */
package com.alneto.mazuhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneto.mazuhd.bean.ApiResponse;
import com.alneto.mazuhd.bean.GameItem;
import com.alneto.mazuhd.ui.WebViewActivity;
import com.telneria.bubble.resources.Textures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import g4.PrefsStore;
import p7.ApiCallback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        // Host.start commits the server's address into the settings and runs onCreate again, so
        // each test's app reads them.
        app = Host.start();
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs what setup posted to the main looper, so the grid holds its first rows
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void insert(MainActivity activity, int id, String name, int weight) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("weight", weight);
        values.put("openType", 1);
        // CONFLICT_REPLACE overwrites a conflicting row instead of failing, so a test may reuse
        // ids the sync already wrote.
        activity.database.db.insertWithOnConflict("games", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Test
    public void startFetchesTheAdvertisingIdOnceAndJoinsTheBubbleGame() throws Exception {
        // The id arrives off the main thread, so the test polls for it, then requires the stored
        // copy to equal it.
        assertTrue(Host.waitFor(() -> app.advertisingId != null));
        assertEquals(app.advertisingId, new PrefsStore(app).preferences.getString("advertising_id", null));
        assertNotNull(Textures.getBubbleBitmap(1));
        // With an id already stored, a second onCreate must keep that value and not fetch again;
        // the 200 ms sleep gives any stray fetch time to overwrite it.
        new PrefsStore(app).preferences.edit().putString("advertising_id", "stored").commit();
        app.onCreate();
        Thread.sleep(200);
        assertEquals("stored", app.advertisingId);
        assertEquals(Host.server.baseUrl(), app.apiUrl);
    }

    /** Acts for the pull gesture: SwipeRefreshLayout hands it to its listener. */
    private static void pull(MainActivity activity) throws Exception {
        // mListener is private to SwipeRefreshLayout and read by reflection; setRefreshing(true)
        // sets the spinner state that the callers later wait to see cleared.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
    }

    @Test
    public void gridShowsTheDefaultGameThenTheRemoteOnesByWeight() throws Exception {
        MainActivity activity = open();
        // Before the server answers, the last item is the built-in game, whose zip URL is an
        // activity class name, not a URL.
        GameItem first = activity.gameItems.get(activity.gameItems.size() - 1);
        assertEquals("Mazu Bubble", first.getName());
        assertEquals("com.telneria.bubble.MainActivity", first.getZipUrl());
        assertTrue(Host.waitFor(() -> activity.gameItems.size() > 1));
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        // Weights may never rise along the list: each item weighs at least as much as the one
        // after it.
        for (int i = 1; i < activity.gameItems.size(); i++) {
            assertTrue(activity.gameItems.get(i - 1).getWeight() >= activity.gameItems.get(i).getWeight());
        }
        // A later start shows the stored rows at once.
        int count = activity.gameItems.size();
        MainActivity again = open();
        assertEquals(count, again.gameItems.size());
        // The first laid-out cell is a TextView that holds the first game's name.
        assertEquals(activity.gameItems.get(0).getName(), ((TextView) again.recyclerView.getChildAt(0)).getText());
        assertNotNull(again.findViewById(0x7f0801f1));
    }

    @Test
    public void pullToRefreshReloadsAndSyncsOnlyNewerGames() throws Exception {
        MainActivity activity = open();
        assertTrue(Host.waitFor(() -> activity.gameItems.size() > 1));
        // The row is written only to the database after the first sync, so the refreshed list has
        // to bring it in from there.
        insert(activity, 3, "Local three", 0);
        pull(activity);
        assertTrue(Host.waitFor(() -> !activity.swipeRefreshLayout.isRefreshing()));
        // Row 3 is below the highest id, so the sync leaves it as it is.
        assertTrue(activity.gameItems.stream().anyMatch(g -> "Local three".equals(g.getName())));
    }

    @Test
    public void aSecondSyncOfTheSameGameReplacesItsRow() throws Exception {
        MainActivity activity = open();
        assertTrue(Host.waitFor(() -> activity.gameItems.size() > 1));
        int count = activity.gameItems.size();
        GameItem item = new GameItem();
        item.setId(1);
        item.setName("Renamed");
        ApiResponse<Object> body = new ApiResponse<>();
        body.data = Collections.singletonList(item);
        // Feeding the callback a game whose id already exists must replace that row: the count
        // stays the same, id 1 appears once and carries the new name.
        new ApiCallback(activity, 3).onResponse(null, Response.success(body));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, activity.gameItems.size());
        assertEquals(1, activity.gameItems.stream().filter(g -> g.getId() == 1).count());
        assertTrue(activity.gameItems.stream().anyMatch(g -> "Renamed".equals(g.getName())));
    }

    @Test
    public void theGridsEndLoadsPagesUntilOneIsEmpty() throws Exception {
        MainActivity activity = open();
        assertTrue(Host.waitFor(() -> activity.gameItems.size() > 1));
        // Thirty rows, ids 100 to 129, with weights 30 down to 1, so id 100 weighs most and leads
        // the list after the refresh.
        for (int id = 100; id < 130; id++) {
            insert(activity, id, "Game " + id, 130 - id);
        }
        pull(activity);
        assertTrue(Host.waitFor(() -> !activity.swipeRefreshLayout.isRefreshing()));
        // The refresh shows only the first page, 20 rows.
        assertEquals(20, activity.gameItems.size());
        assertEquals("Game 100", activity.gameItems.get(0).getName());
        // Showing cell 19, the last one, makes the adapter's refresh controller ask for the next
        // page; once the looper idles there are more than 30 items and page is 1.
        activity.recyclerView.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.gameItems.size() > 30);
        assertEquals(1, activity.page);
        // Reaching the end again fetches an empty page: page stays 1 and the controller is
        // disabled, so no further load is asked for.
        activity.recyclerView.scrollToPosition(activity.gameItems.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.page);
        assertFalse(activity.adapter.getRefreshController().enabled);
    }

    @Test
    public void tappingAGameShowsTheInterstitialThenOpensIt() throws Exception {
        MainActivity activity = open();
        // An interstitial is already loaded when the screen opens, so the first tap shows it
        // before the game starts.
        assertNotNull(activity.adManager.mInterstitialAd);
        assertTrue(Host.waitFor(() -> activity.gameItems.size() > 1));
        GameItem web = activity.gameItems.get(0);
        // The started intent carries url, id and openType taken from the tapped item.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(web.getZipUrl(), intent.getStringExtra("url"));
        assertEquals(web.getId(), intent.getIntExtra("id", 0));
        assertEquals(web.getOpenType(), intent.getIntExtra("openType", -1));
        // The shown ad is gone; with none loaded the game opens at once.
        activity.adManager.mInterstitialAd = null;
        // The built-in game sits last, and scrolling to it creates its view holder before the
        // click; its class name is started directly as an activity.
        int bubble = activity.gameItems.size() - 1;
        activity.recyclerView.scrollToPosition(bubble);
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.findViewHolderForAdapterPosition(bubble).itemView.performClick();
        assertEquals("com.telneria.bubble.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
