package g4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the advertising id, the reward count and the API base URLs.
 */
public final class PrefsStore {

    public final SharedPreferences preferences;

    public PrefsStore(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}
