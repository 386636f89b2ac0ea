package i;

import android.app.Activity;

/**
 * Base activity of the portal's screens.
 */
public class BaseActivity extends Activity {
}
