package p7;

import android.webkit.JavascriptInterface;

import com.alneto.mazuhd.ui.WebViewActivity;

import l7.RewardHost;

/**
 * The page's "GameInterface": lets the game's JavaScript show the interstitial and the rewarded ad.
 */
public final class AdHost {

    public final WebViewActivity activity;

    public AdHost(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showInterstitial() {
        activity.runOnUiThread(() -> activity.adManager.showInterstitialAd(activity));
    }

    /** The message is shown to the player once the reward is earned. */
    @JavascriptInterface
    public void showRewardedAd(String message) {
        activity.runOnUiThread(() -> activity.adManager.showRewardedAd(activity, new RewardHost(this, message)));
    }
}
