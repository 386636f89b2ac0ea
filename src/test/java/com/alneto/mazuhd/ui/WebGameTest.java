/*
 * Robolectric tests of WebViewActivity, which plays a game in a WebView. open builds the activity
 * from an intent with a URL on the local API server, the game id, the requested orientation and
 * the open type. fetch drives the WebView client's request interception with a hand-made GET, and
 * reported searches the server's recorded reports. The tests cover online and downloaded games,
 * the full-screen window, banner placement from game info, play-time and reward reports, ads asked
 * for through the page's GameInterface bridge, and the back key.
 */
package com.alneto.mazuhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.alneto.mazuhd.Host;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import g4.PrefsStore;
import p7.AdHost;

@RunWith(RobolectricTestRunner.class)
public class WebGameTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static WebViewActivity open(String path, int id, int orientation, int openType) {
        // screenOrientation is requested as given: 0 yields landscape in the first test. openType
        // 1 loads the URL as a page, while 0 treats it as a zip to download.
        Intent intent = new Intent().putExtra("url", Host.server.baseUrl() + path).putExtra("id", id)
                .putExtra("screenOrientation", orientation).putExtra("openType", openType);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebResourceResponse fetch(WebViewActivity activity, String url) {
        // A main-frame GET with no headers, redirect or gesture; only the URL changes between
        // calls.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls the client's shouldInterceptRequest directly, as the WebView would for each
        // resource, and returns its answer.
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, request);
    }

    private static boolean reported(String type, String key, String value) {
        // The server adds reports on its own threads, so the list is read under its lock; a match
        // needs the type and one key's value.
        synchronized (Host.server.reports) {
            return Host.server.reports.stream().anyMatch(r -> type.equals(r.get("type")) && value.equals(r.get(key)));
        }
    }

    @Test
    public void anOnlineGameLoadsItsPageInLandscapeWithTheBridge() {
        // With open type 1, the activity's own URL is the page the WebView loads, and the bridge
        // is registered under GameInterface.
        WebViewActivity activity = open("files/online/index.html", 3, 0, 1);
        assertEquals(activity.url, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(0, activity.getRequestedOrientation());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("GameInterface") instanceof AdHost);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        // The page-finished callback has to hide the progress bar.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.url);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void aDownloadedGameIsUnpackedOnceAndServedFromLocalhost() throws Exception {
        WebViewActivity activity = open("files/bubbleshooter.zip", 2, 1, 0);
        String page = "https://localhost/bubbleshooter/index.html";
        assertTrue(Host.waitFor(() -> page.equals(shadowOf(activity.webView).getLastLoadedUrl())));
        // Files in the unpacked folder are served with a MIME type that matches their kind; a
        // missing file gets a 404 response, not null.
        WebResourceResponse script = fetch(activity, "https://localhost/bubbleshooter/game.js");
        assertTrue(script.getMimeType().contains("javascript"));
        assertTrue(script.getData().read() >= 0);
        assertEquals("text/html", fetch(activity, page).getMimeType());
        assertEquals(404, fetch(activity, "https://localhost/bubbleshooter/none.png").getStatusCode());
        File index = new File(activity.getFilesDir(), "bubbleshooter/index.html");
        // Overwriting index.html and opening the game again shows that an existing unpacked folder
        // is left as it is: the change survives.
        Files.write(index.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        WebViewActivity again = open("files/bubbleshooter.zip", 2, 1, 0);
        assertTrue(Host.waitFor(() -> page.equals(shadowOf(again.webView).getLastLoadedUrl())));
        assertEquals("kept", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theGameFillsTheScreenWithTheBarsHidden() {
        WebViewActivity activity = open("files/online/index.html", 4, 1, 1);
        assertNull(activity.getActionBar());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        View decor = activity.getWindow().getDecorView();
        // The bar behaviour is read after an insets pass through the decor view, here with an
        // empty set.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                decor.getWindowInsetsController().getSystemBarsBehavior());
    }

    @Test
    public void theGameInfoPlacesTheBanner() throws Exception {
        // Pairs of game id and expected gravity: the server's info places game 3's banner at the
        // top and game 5's at the bottom.
        int[][] games = {{3, Gravity.TOP}, {5, Gravity.BOTTOM}};
        for (int[] game : games) {
            WebViewActivity activity = open("files/online/index.html", game[0], 1, 1);
            // Once the info arrives, the banner becomes the frame's last child.
            assertTrue(Host.waitFor(() -> activity.frameLayout.getChildAt(activity.frameLayout.getChildCount() - 1) instanceof AdView));
            View banner = activity.frameLayout.getChildAt(activity.frameLayout.getChildCount() - 1);
            assertEquals(game[1], ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        }
        // No banner for position 0, nor when the game is unknown; the game goes on.
        WebViewActivity none = open("files/online/index.html", 4, 1, 1);
        WebViewActivity unknown = open("files/online/index.html", 999, 1, 1);
        // A condition that never holds spends all ten seconds, so late answers for both screens
        // have landed.
        Host.waitFor(() -> false);
        // Two children means no banner was added; an unknown id must not close the screen either.
        assertEquals(2, none.frameLayout.getChildCount());
        assertEquals(2, unknown.frameLayout.getChildCount());
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void playTimeIsReportedUntilPauseAndDestroyEndsTheGame() throws Exception {
        WebViewActivity activity = open("files/online/index.html", 4, 1, 1);
        // Called directly; the server must then record a playtime report carrying this session's
        // id.
        activity.reportPlayTime();
        assertTrue(Host.waitFor(() -> reported("playtime", "sessionId", activity.sessionId)));
        // Pause and resume toggle isPause, and destroy clears running and destroys the WebView.
        activity.onPause();
        assertTrue(activity.isPause);
        activity.onResume();
        assertFalse(activity.isPause);
        activity.onDestroy();
        assertFalse(activity.running);
        assertTrue(shadowOf(activity.webView).wasDestroyCalled());
    }

    @Test
    public void thePageShowsAdsAndCountsRewards() throws Exception {
        WebViewActivity activity = open("files/online/index.html", 4, 1, 1);
        AdHost host = (AdHost) shadowOf(activity.webView).getJavascriptInterface("GameInterface");
        // Each bridge call is followed by idling the main looper, so work it posts there runs
        // before the checks.
        host.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.adManager.mInterstitialAd);
        // With no rewarded ad ready, the first request only toasts that the user should try again
        // later, and an ad is then loaded. The second request shows it and grants the reward: its
        // message as a toast, lastRewardTime set, and reward_count stored and reported as 1.
        host.showRewardedAd("Well done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("try again later"));
        assertNotNull(activity.adManager.mRewardedAd);
        host.showRewardedAd("Well done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.lastRewardTime > 0);
        assertEquals(1, new PrefsStore(activity).preferences.getInt("reward_count", 0));
        assertTrue(Host.waitFor(() -> reported("reward", "count", "1")));
        // The next rewarded ad is loaded again.
        assertNotNull(activity.adManager.mRewardedAd);
    }

    @Test
    public void backGoesBackInThePageElseCloses() {
        WebViewActivity activity = open("files/online/index.html", 4, 1, 1);
        // The shadow controls canGoBack: when it is true, back navigates in the page, and when it
        // is false, the activity finishes.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
