package view;

import android.view.View;

import listener.InsetsHandler;

public final class InsetsHelper {

    public static void setInsetsListener(View view, InsetsHandler handler) {
        view.setOnApplyWindowInsetsListener(handler);
    }
}
