/*
 * On process start, reads the stored advertising id and the two endpoint URLs from PrefsStore into
 * public fields that other classes read by casting getApplication() to App. When no id is stored
 * it starts AdIdFetcher on a new thread. On Android 9 and later it gives WebView its own data
 * directory in non-main processes, then initialises Firebase Analytics and the Mobile Ads SDK.
 */
package com.alneto.mazuhd;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telneria.bubble.RealApplication;

import g4.PrefsStore;

import k7.AdIdFetcher;
import k7.AdInitListener;

/**
 * 应用程序入口类
 */
public class App extends RealApplication {

    public FirebaseAnalytics firebaseAnalytics;
    public static final int DEFAULT_VALUE = 0;

    public String advertisingId;  // 广告ID
    public String apiUrl;  // 游戏接口地址
    public String gamesUrl;  // 游戏信息接口地址
    @Override
    public final void onCreate() {
        super.onCreate();
        // 获取广告ID
        PrefsStore prefsStore = new PrefsStore(this);
        advertisingId = prefsStore.preferences.getString("advertising_id", null);
        apiUrl = prefsStore.preferences.getString("api_url", "https://api.example/");
        gamesUrl = prefsStore.preferences.getString("games_url", "https://games.example/");
        // TextUtils.isEmpty is true for both a missing key (null) and "", so either case starts
        // the background fetch.
        if (TextUtils.isEmpty(advertisingId)) {
            new Thread(new AdIdFetcher(this)).start();  // 开始线程，获取广告ID
        }
        // Android9.0多进程兼容WebView配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();
            // Only processes whose name differs from the package name get a suffix, so each
            // secondary process that uses WebView gets its own data directory.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);  // 初始化FirebaseAnalytics
        MobileAds.initialize(this, new AdInitListener());  // 初始化 AdMob
    }
}
