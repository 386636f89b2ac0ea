/*
 * Is passed to the ads SDK at startup and only writes a debug log under the "App" tag when startup
 * completes, whatever the status.
 */
package k7;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Told when the ads SDK has started.
 */
public final class AdInitListener implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        Log.d("App", "MobileAds initialized");
    }
}
