/*
 * Load callback that fills, or on failure clears, the single interstitial slot
 * AdManager.mInterstitialAd, so a later show finds either a ready ad or null. kind changes only
 * the log text.
 */
package l7;

import android.util.Log;

import com.alneto.mazuhd.ad.AdManager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the loaded interstitial. Kind 0: loaded for a unit the caller named, 1: for the default unit.
 */
public final class InterstitialListener extends InterstitialAdLoadCallback {

    private final AdManager manager;
    private final int kind;

    public InterstitialListener(AdManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        manager.mInterstitialAd = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // A failed load leaves the slot null, whatever it held before.
        manager.mInterstitialAd = null;
        Log.w("AdManager", "interstitial (" + (kind == 0 ? "given" : "default") + " unit) failed: " + error.getMessage());
    }
}
