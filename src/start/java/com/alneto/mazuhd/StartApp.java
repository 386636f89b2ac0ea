/*
 * Starts the app under Robolectric with native graphics and reports what one activity shows. start
 * brings up the host, then the embedded-activity flag answer, builds the activity named by the
 * activity property (MainActivity by default) and waits about six seconds of wall and looper time.
 * It then walks the decor view tree, printing texts and app views, and renders that tree into a
 * PNG. Host.start has to run before the activity is built, so the app already reads the local
 * API's address.
 */
package com.alneto.mazuhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: mvn -q test -Dtest=StartApp [-Dactivity=class] launches the activity
 * through the manifest's Application, lets it run, prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Host.allowEmbeddedActivities();
        // asSubclass throws ClassCastException for a class that is not an Activity, so a wrong
        // -Dactivity fails here rather than inside buildActivity.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", MainActivity.class.getName()))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // Three seconds for the API replacement to answer, then three more of the app's own time.
        Host.waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + " shows:");
        print(root);
        // The decor view has its laid-out size only after setup and the idling above, and
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    /**
     * Depth first over visible views only: a hidden group hides its whole subtree. Non-empty texts
     * print as they are, and leaf views of classes under "com." print as name and size, such as
     * "[Foo 320x50]".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getClass().getName().startsWith("com.")) {
            System.out.println("  [" + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
