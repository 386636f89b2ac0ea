/*
 * Android entry point that resets the shared game state and loads textures on create, and frees
 * the bitmaps on terminate.
 */
package com.telneria.bubble;

import android.app.Application;

import com.telneria.bubble.resources.Textures;

public class RealApplication extends Application {
    @Override
    public void onTerminate() {
        Textures.recyleBitmaps();
    }

    @Override
    public void onCreate() {
        BubbleApplication application = new BubbleApplication();
        application.onCreate(this);
    }

}
