/*
 * Shows games in a three-column grid. onCreate binds the views, opens the writable database once,
 * and attaches RefreshListener instances to the swipe layout and the adapter's RefreshController.
 * It then fills the list from the local "games" table, starts an interstitial load and asks the
 * remote API for games newer than the highest stored id. The API response is handed to an
 * ApiCallback bound to this activity. The database stays open until onDestroy closes its helper.
 */
package com.alneto.mazuhd;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneto.mazuhd.ad.AdManager;
import com.alneto.mazuhd.bean.GameItem;

import i.BaseActivity;
import i.GameRepository;

import java.util.ArrayList;
import java.util.Locale;

import k7.RefreshListener;

import m7.GameListAdapter;

import n7.GameApi;

import p7.ApiCallback;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import x3.RefreshController;

/**
 * 主页面活动类
 * 继承自BaseActivity，提供游戏列表展示功能
 */
public class MainActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    /** 游戏列表视图 */
    public RecyclerView recyclerView;
    /** 下拉刷新布局 */
    public SwipeRefreshLayout swipeRefreshLayout;
    /** 加载进度条 */
    public ProgressBar progressBar;
    /** 容器视图 */
    public ViewGroup container;
    /** 游戏列表适配器 */
    public GameListAdapter adapter;
    /** 广告管理器 */
    public AdManager adManager;
    /** 游戏项列表 */
    public ArrayList<GameItem> gameItems;
    /** 游戏数据库帮助类 */
    public GameRepository database;
    /** 当前页码 */
    public int page = 0;
    /**
     * 活动创建时回调
     * 初始化视图组件、数据库和广告
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed: the steps after the failing one are skipped
        // and the activity stays open.
        try {
            setContentView(R.layout.activity_main);
            recyclerView = findViewById(R.id.recycler_grid_view);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            progressBar = findViewById(R.id.loading_progress_bar);
            container = findViewById(R.id.ad_container);

            database = new GameRepository(this);
            // The writable database is opened once and kept in db; onDestroy closes it through the
            // helper.
            database.db = database.dbHelper.getWritableDatabase();
            gameItems = new ArrayList<>();
            // The adapter is given the same list instance that the gameItems field holds, so
            // loadGameList can refill that list in place and then only notify the adapter.
            adapter = new GameListAdapter(gameItems);

            // 绑定适配器到列表
            recyclerView.setAdapter(adapter);

            // 设置网格布局管理器
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);

            // 设置下拉刷新监听器
            swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
            // 设置底部刷新监听器
            RefreshController refreshController = adapter.getRefreshController();
            // Pull-to-refresh and the adapter's bottom refresh each get their own RefreshListener
            // bound to this activity.
            refreshController.listener = new RefreshListener(this);
            refreshController.start();
            adapter.getRefreshController().start();
            // 启用刷新控制
            adapter.getRefreshController().enabled = true;

            // 加载游戏列表
            loadGameList();

            // 加载插屏广告
            adManager = new AdManager();
            adManager.loadInterstitialAd(this);

            // 获取网络远程游戏列表
            fetchRemoteGames();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载游戏列表
     * 从数据库中获取游戏列表并显示在界面上，数据库为空时写入默认游戏
     */
    public final void loadGameList() {
        // 从数据库获取游戏列表
        page = 0;
        // The field list is cleared first; the local variable declared next shadows it, so the
        // field is refilled only by the addAll at the end.
        gameItems.clear();
        ArrayList<GameItem> gameItems = database.queryGames(page);
        // When the first page is empty, a default item is built, inserted with id 1 and shown, so
        // a fresh install still lists one game.
        if (gameItems.isEmpty()) {
            GameItem item = new GameItem();
            item.setId(1);
            item.setName("Mazu Bubble");
            item.setImageUrl("https://cdn.example/mazububble/icon.png");
            item.setOpenType(2);
            item.setScreenOrientation(1);
            item.setPlayTime(0);
            item.setBannerPosition(0);
            item.setCategory("puzzle");
            item.setWeight(1);
            item.setStatusFlag("Y");
            // The zipUrl column stores an activity class name for this item rather than an archive
            // address.
            item.setZipUrl("com.telneria.bubble.MainActivity");
            // 写入默认游戏
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("imageUrl", item.getImageUrl());
            values.put("openType", item.getOpenType());
            values.put("zipUrl", item.getZipUrl());
            values.put("playTime", item.getPlayTime());
            values.put("name", item.getName());
            values.put("category", item.getCategory());
            values.put("bannerPosition", item.getBannerPosition());
            values.put("weight", item.getWeight());
            values.put("screenOrientation", item.getScreenOrientation());
            values.put("statusFlag", item.getStatusFlag());
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; the item is added to
            // the list either way.
            long rowId = database.db.insert("games", null, values);
            try {
                database.db.query("games", database.columns, "id = " + rowId, null, null, null, null)
                        .close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameItems.add(item);
        }
        // The fetched items (or the single default item) are appended to the adapter's list before
        // the notify call below.
        this.gameItems.addAll(gameItems);
        // 通知适配器数据已更改
        adapter.notifyDataSetChanged();
        // 隐藏进度条
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 获取网络上的远程游戏列表
     * 从数据库中获取最大游戏ID，然后调用API获取新游戏数据
     */
    public final void fetchRemoteGames() {
        // The page counter is reset here as well, before the remote request is built.
        page = 0;
        // 获取数据库中最大游戏ID
        int maxGameId = 0;
        // Because onCreate runs loadGameList first, the table normally holds at least the default
        // row here. For example, with only that row, maxGameId becomes 1 and the API is asked for
        // games after id 1.
        Cursor maxIdCursor = database.db.rawQuery("SELECT MAX(id) FROM games", null);
        if (maxIdCursor.moveToFirst()) {
            maxGameId = maxIdCursor.getInt(0);
        }
        maxIdCursor.close();

        // 获取广告ID
        String advertisingId = ((App) getApplication()).advertisingId;

        // 创建Retrofit实例并获取新的游戏数据
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(((App) getApplication()).apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Only the first configured locale is used; its language and country, for example "en" and
        // "US", are sent as separate parameters.
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // enqueue runs the request off the main thread and delivers the result to the ApiCallback.
        retrofit.create(GameApi.class).fetchGames(maxGameId, advertisingId, language, country).enqueue(new ApiCallback(this, 3));
    }

    /**
     * 活动销毁时回调
     * 关闭数据库连接
     */
    @Override
    public final void onDestroy() {
        // The helper is closed here, so db must not be used after onDestroy.
        super.onDestroy();
        // 关闭数据库连接
        database.dbHelper.close();
    }

}
