package l7;

import android.app.Activity;

import com.alneto.mazuhd.ad.AdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Ends a full-screen ad. Kind 0 (interstitial): clears it, runs the follow-up Runnable if any and
 * loads the next. Kind 1 (rewarded): clears it and loads the next.
 */
public final class AdCallback extends FullScreenContentCallback {

    private final AdManager manager;
    private final Activity activity;
    private final Object followUp;
    private final int kind;

    public AdCallback(AdManager manager, Activity activity, Object followUp, int kind) {
        this.manager = manager;
        this.activity = activity;
        this.followUp = followUp;
        this.kind = kind;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (kind == 0) {
            manager.mInterstitialAd = null;
            if (followUp != null) {
                ((Runnable) followUp).run();
            }
            manager.loadInterstitialAd(activity);
        } else {
            manager.mRewardedAd = null;
            manager.loadRewardedAd(activity);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        onAdDismissedFullScreenContent();
    }
}
