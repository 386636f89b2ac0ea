package window;

import android.view.WindowManager;

/**
 * Lets the window draw into the display cutout on the short edges.
 */
public final class WindowParamsHelper {

    public static void apply(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
