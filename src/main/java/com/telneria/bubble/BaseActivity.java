/*
 * Shared base for the game's activities. On create it hides the title bar, locks the screen to
 * portrait, makes the volume keys control the music stream, makes the window fullscreen with a
 * fade-out animation, and loads a typeface from assets for subclasses to draw text with.
 */
package com.telneria.bubble;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lordefen.sdk.NewGameActivity;

public class BaseActivity extends NewGameActivity {

    protected Typeface textTypeFace;

    public BaseActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setFullscreen();

        textTypeFace = Typeface.createFromAsset(getAssets(), "fonts/karr.ttf");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setWindowAnimations(android.R.anim.fade_out);
    }

}
