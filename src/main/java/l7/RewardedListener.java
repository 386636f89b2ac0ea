/*
 * Load callback for the single rewarded slot, AdManager.mRewardedAd: it stores the ad when loading
 * succeeds, and sets the slot to null and logs a warning when loading fails.
 */
package l7;

import android.util.Log;

import com.alneto.mazuhd.ad.AdManager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Keeps the loaded rewarded ad.
 */
public final class RewardedListener extends RewardedAdLoadCallback {

    private final AdManager manager;

    public RewardedListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        manager.mRewardedAd = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        manager.mRewardedAd = null;
        Log.w("AdManager", "rewarded ad failed: " + error.getMessage());
    }
}
