package k7;

import com.alneto.mazuhd.App;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import g4.PrefsStore;

/**
 * Asks for the advertising id off the main thread, stores it and hands it to the App.
 */
public final class AdIdFetcher implements Runnable {

    private final App app;

    public AdIdFetcher(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
            new PrefsStore(app).preferences.edit().putString("advertising_id", id).apply();
            app.advertisingId = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
