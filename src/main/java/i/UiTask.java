package i;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a message to the player; posted to the UI thread.
 */
public final class UiTask implements Runnable {

    private final Activity activity;
    private final String message;

    public UiTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
