/*
 * Shows one game inside a WebView and tracks how long it is played. onCreate configures the window
 * and WebView, reads the url, id, screenOrientation and openType extras, requests game info, logs
 * an enterGame event and starts this activity as a background Runnable. It then either hands a
 * local index.html path to ZipGameLoader on another thread or loads the url directly. The
 * background loop and the lifecycle callbacks share the volatile running flag, cleared in
 * onDestroy, and isPause, toggled in onPause and onResume. Play time is measured from startTime,
 * fixed when the instance is constructed.
 */
package com.alneto.mazuhd.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.facebook.appevents.AppEventsLogger;
import com.telneria.bubble.R;
import com.alneto.mazuhd.App;
import com.alneto.mazuhd.ad.AdManager;
import com.alneto.mazuhd.bean.ApiResponse;
import com.alneto.mazuhd.bean.GameItem;

import i.BaseActivity;

import listener.InsetsHandler;

import util.PathUtils;

import java.util.Locale;
import java.util.UUID;

import window.WindowParamsHelper;

import n7.GameApi;

import p7.ApiCallback;
import p7.AdHost;
import game.GameWebViewClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebViewActivity extends BaseActivity implements Runnable {

    public WebView webView;
    public ProgressBar progressBar;
    public String localPageUrl = "";
    public String url;
    public String sessionId;
    public int gameId;
    public AdManager adManager;
    /**
     * Written on the main thread in onDestroy and read by the background loop, hence volatile.
     */
    public volatile boolean running = true;
    /**
     * Never reset, so time spent paused still counts: after 150000 ms the report sends 150 seconds
     * and the minute counter reads 2.
     */
    public final long startTime = System.currentTimeMillis();
    public long reportedMinutes = 0;
    public boolean isPause = false;
    public int timeout = 90000;
    public FrameLayout frameLayout;
    public boolean isExit = true;
    public long lastRewardTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window attributes are adjusted only on API 28 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                WindowParamsHelper.apply(lp);
                getWindow().setAttributes(lp);
            }
            // Content is drawn behind the system bars, and InsetsHandler deals with the resulting
            // insets.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            setContentView(R.layout.activity_webpage);
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsHandler());
            }
            // Yields 32 hex characters, and the same value goes with every play-time report from
            // this activity instance.
            sessionId = UUID.randomUUID().toString().replaceAll("-","");
            webView = findViewById(R.id.webView);
            progressBar = findViewById(R.id.progressBar);
            frameLayout = findViewById(R.id.username_text);
            // Remote WebView debugging is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            setupWebView();

            url = getIntent().getStringExtra("url");
            gameId = getIntent().getIntExtra("id", 0);
            // A missing extra defaults to 1, which leaves the orientation unchanged; any other
            // value forces landscape.
            int orientation = getIntent().getIntExtra("screenOrientation", 1);
            if (orientation != 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            adManager = new AdManager();

            // This must follow the read of gameId above, because the request sends that id.
            fetchGameInfo();

            Bundle bundle = new Bundle();
            bundle.putString("gameId", "" + gameId);

            App app = (App) getApplication();
            app.firebaseAnalytics.logEvent("enterGame", bundle);
            AppEventsLogger.newLogger(app).logEvent("enterGame", bundle);

            // Runs run() on a new thread, which keeps looping until onDestroy clears running.
            new Thread(this).start();

            int openType = getIntent().getIntExtra("openType", 0);
            // A missing openType extra defaults to 0 and takes the local-page branch.
            if (openType == 0) {
                String rootDir = PathUtils.getRootDir(url);
                localPageUrl = "https://localhost/" + rootDir + "/index.html";
                new Thread(new ZipGameLoader(this, rootDir.concat("/index.html"))).start();
            } else {
                webView.loadUrl(url);
            }

            webView.setWebViewClient(new GameWebViewClient(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupWebView() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // File access is allowed, but pages loaded from file URLs cannot reach other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(MIXED_CONTENT_MODE);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setNeedInitialFocus(true);
        settings.setGeolocationEnabled(false);

        // Page JavaScript reaches AdHost as the global GameInterface object, which exposes only
        // its @JavascriptInterface methods.
        webView.addJavascriptInterface(new AdHost(this), "GameInterface");
    }

    @Override
    public final void onBackPressed() {
        // WebView history is consumed first, and the activity only handles back once no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (isExit){
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onPause normally runs first, so on its next wake the loop sees isPause true, skips
        // reporting and exits.
        webView.loadUrl("about:blank");
        webView.destroy();
        running = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
        // The background loop skips both logging and reporting while this is true.
        isPause = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        isPause = false;
        webView.onResume();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The insets listener is installed again each time the window regains focus.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(decorView, new InsetsHandler());
            }
        }
    }

    public final void reportPlayTime() {
        String advertisingId = ((App) getApplicationContext()).advertisingId;
        // A new Retrofit instance and GameApi proxy are built on each call, which here means about
        // every 30 seconds.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(((App) getApplication()).gamesUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GameApi gameApi = retrofit.create(GameApi.class);
        // Whole seconds since creation, truncated; for example, 95999 ms gives 95.
        long currentPlayTime = (System.currentTimeMillis() - startTime) / 1000;
        Call<ApiResponse<String>> call = gameApi.reportPlayTime(gameId, advertisingId, currentPlayTime, sessionId);

        // The request is asynchronous, and the second argument differs between the two requests: 2
        // here and 0 in fetchGameInfo.
        call.enqueue(new ApiCallback(this, 2));
    }

    public final void fetchGameInfo() {
        String advertisingId = ((App) getApplicationContext()).advertisingId;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(((App) getApplication()).gamesUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        GameApi gameApi = retrofit.create(GameApi.class);
        // Only the first locale in the configuration's list is used, for example giving "en" and
        // "US".
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Call<ApiResponse<GameItem>> call = gameApi.getGameInfo(gameId, advertisingId, language, country);

        call.enqueue(new ApiCallback(this, 0));
    }


    // Every 30 seconds while not paused: logs a new play-duration minute and reports the play time.
    @Override
    public final void run() {
        // Starting at 0 means minute 0 is never logged: wakes at about 30 s, 60 s, 90 s and 120 s
        // give minutes 0, 1, 1 and 2, so events fire at 60 s and 120 s.
        int lastDurationMinutes = 0;
        while (running) {
            try {
                Thread.sleep(30000);
                if (!isPause) {
                    long duration = System.currentTimeMillis() - startTime;
                    int currentDurationMinutes = (int) (duration / 1000 / 60);
                    if (lastDurationMinutes != currentDurationMinutes) {
                        Bundle bundle = new Bundle();
                        bundle.putString("playDuration", "" + currentDurationMinutes);
                        bundle.putString("gameId", "" + gameId);
                        App app = (App) getApplication();
                        // The event name embeds the minute count, for example playDuration_3.
                        String eventName = "playDuration_" + currentDurationMinutes;
                        app.firebaseAnalytics.logEvent(eventName, bundle);
                        AppEventsLogger.newLogger(app).logEvent(eventName, bundle);
                        lastDurationMinutes = currentDurationMinutes;
                    }
                    // This runs on every unpaused wake, whether or not the minute changed.
                    reportPlayTime();
                }
            } catch (Exception e) {
                // An interrupted sleep or a failed log or report is printed, and the loop
                // continues while running stays true.
                e.printStackTrace();
            }
        }
    }

    /**
     * HTTPS pages may not load any HTTP subresources.
     */
    public static final int MIXED_CONTENT_MODE = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
}
