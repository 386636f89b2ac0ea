package com.bumptech.glide;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Window helper.
 */
public final class c_2 {

    /** Whether the decor view fits the system windows (false: content goes under the bars). */
    public static void q(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
        } else {
            window.getDecorView().setSystemUiVisibility(fits ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
