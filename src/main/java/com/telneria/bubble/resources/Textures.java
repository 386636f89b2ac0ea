/*
 * Holds the game's bitmaps in static fields that last for the whole process. loadBubbleResources
 * decodes PNG assets whose names are built from resource ids and clears the four scaled flags.
 * Each scale method then replaces its group of bitmaps with resized copies, once per load, guarded
 * by its flag. The getters hand out bubble images by a 1-based id, and recyleBitmaps frees
 * everything. Loading must come before any scaling, because the scale methods read the loaded
 * bitmaps without null checks.
 */
package com.telneria.bubble.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.telneria.bubble.R;

import java.io.IOException;
import java.io.InputStream;

public class Textures{
    /**
     * Four bubble images in the same order as ball_resources. After scaledBubbleResources they
     * hold resized copies with the shader drawn on top.
     */
    private static Bitmap[] bubbles = new Bitmap[4];
    private static Bitmap[] bubble_lights = new Bitmap[4];
    /**
     * Each scaled flag is cleared by loadBubbleResources and set by its scale method, so each
     * group is resized at most once per load.
     */
    private static boolean bubbleScaled;
    private static boolean bubbleLightScaled;

    /**
     * Digit images: index n holds the image for digit n, following the order of
     * score_number_resources.
     */
    public static Bitmap[] scores = new Bitmap[10];
    private static boolean numberScaled;

    private static boolean wordScaled;

    public static Bitmap background;
    /**
     * Overlay that scaledBubbleResources draws over every bubble. It is not exposed outside this
     * class.
     */
    private static Bitmap shader;
    public static Bitmap menu_halo;

    public static Bitmap word_tap_max;
    public static Bitmap word_classic;
    public static Bitmap word_push_column;

    private static final int[] ball_resources = {
            R.drawable.ball_blue,
            R.drawable.ball_green,
            R.drawable.ball_yellow,
            R.drawable.ball_red};

    private static final int[] bubble_light_resources = {R.drawable.bubble_light_blue,
            R.drawable.bubble_light_green,
            R.drawable.bubble_light_orange,
            R.drawable.bubble_light_red};

    private static final int[] score_number_resources={
            R.drawable.num0,
            R.drawable.num1,
            R.drawable.num2,
            R.drawable.num3,
            R.drawable.num4,
            R.drawable.num5,
            R.drawable.num6,
            R.drawable.num7,
            R.drawable.num8,
            R.drawable.num9,

    };


    /**
     * Only the bubble, light and digit arrays recycle their old bitmaps before reloading. The
     * shader, menu_halo and the word images are simply reassigned.
     */
    public static void loadBubbleResources(Context context){
        bubbleScaled = false;
        bubbleLightScaled = false;
        numberScaled = false;
        wordScaled = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        options.inDither = true;
        //Load bubbles
        Resources res = context.getResources();
        // Recycling the previous bitmap frees its pixels when the Application is created again in
        // the same process. The check skips empty slots on the first load and bitmaps that are
        // already recycled.
        for (int i = 0; i < bubbles.length; i++) {
            Bitmap bmp = bubbles[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            bubbles[i] = getBitmapFromAssets(res, ball_resources[i]);
        }
        //Load bubble_lights
        for (int i = 0; i < bubble_lights.length; i++) {
            Bitmap bmp = bubble_lights[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            bubble_lights[i] = getBitmapFromAssets(res, bubble_light_resources[i]);
        }
        //Load scores
        for (int i = 0; i < scores.length; i++){
            Bitmap bmp = scores[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            scores[i] = getBitmapFromAssets(res, score_number_resources[i]);
        }
        //Load other images
        shader = getBitmapFromAssets(res, R.drawable.ball_shader);
        menu_halo = getBitmapFromAssets(res, R.drawable.menu_halo);

        //Load word images
        word_tap_max = getBitmapFromAssets(res, R.drawable.tapmax);
        word_classic = getBitmapFromAssets(res, R.drawable.classic);
        word_push_column = getBitmapFromAssets(res, R.drawable.push_column);
    }

    /**
     * Redraws each bubble into a new ARGB_8888 bitmap of dst_width by dst_height, then draws the
     * shader over it with the same matrix, so the shader lines up only if it is the bubble's size.
     * For a 128x128 source and a 64x48 target, the matrix scales by 0.5 and 0.375.
     */
    public static void scaledBubbleResources(int dst_width, int dst_height){
        if (!bubbleScaled){
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            for (int i = 0; i < bubbles.length; i++){
                Bitmap src = bubbles[i];
                Canvas canvas = new Canvas();
                Bitmap temp = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(temp);
                matrix.setScale(dst_width * 1.0f / src.getWidth(), dst_height * 1.0f / src.getHeight());
                canvas.drawBitmap(src, matrix, paint);
                canvas.drawBitmap(shader, matrix, paint);
                // The new bitmap replaces the source in the array before the source is recycled,
                // so the array never points at a recycled bitmap.
                bubbles[i] = temp;
                src.recycle();
            }
            // Without this flag, a second call would scale the already scaled copies again and
            // draw the shader over them a second time.
            bubbleScaled = true;
        }
    }

    /**
     * Same scaling as scaledBubbleResources, but with no shader overlay.
     */
    public static void scaleBubbleLightResources(int dst_width, int dst_height){
        if (!bubbleLightScaled){
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            for (int i = 0; i < bubble_lights.length; i++) {
                Bitmap src = bubble_lights[i];
                Canvas canvas = new Canvas();
                Bitmap temp = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(temp);
                matrix.setScale(dst_width * 1.0f / src.getWidth(), dst_height * 1.0f / src.getHeight());
                canvas.drawBitmap(src, matrix, paint);
                bubble_lights[i] = temp;
                src.recycle();
            }
            bubbleLightScaled = true;
        }
    }

    /**
     * Scales each digit by separate x and y factors and truncates the results. A 40x60 digit with
     * factors 0.75 and 0.5 becomes 30x30; a 45-pixel side with factor 0.75 gives 33.75, which
     * becomes 33.
     */
    public static void scaleScoreNumberResources(float scaled_x, float scaled_y){
        if (!numberScaled){
            for (int i = 0; i < scores.length; i++){
                Bitmap src = scores[i];
                Bitmap dst = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scaled_x), (int)(src.getHeight() * scaled_y) , true);
                scores[i] = dst;
                // Below API 16 the source is recycled at once, unless scaling returned it as it is;
                // on later levels it is left to the garbage collector.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && dst != src){
                    src.recycle();
                }
            }
            numberScaled = true;
        }
    }

    /**
     * Applies the same truncating scale to the three word images in turn. A source is recycled
     * only when createScaledBitmap returned a new bitmap, because a bitmap whose size does not
     * change may come back as the source itself.
     */
    public static void scaleWordResources(float scaled_x, float scaled_y){
        if (!wordScaled){
            Bitmap dst = Bitmap.createScaledBitmap(word_classic, (int)(word_classic.getWidth() * scaled_x), (int)(word_classic.getHeight() * scaled_y), true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && dst != word_classic){
                word_classic.recycle();
            }
            word_classic = dst;

            dst = Bitmap.createScaledBitmap(word_tap_max, (int)(word_tap_max.getWidth() * scaled_x), (int)(word_tap_max.getHeight() * scaled_y), true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && dst != word_tap_max){
                word_tap_max.recycle();
            }
            word_tap_max = dst;

            dst = Bitmap.createScaledBitmap(word_push_column, (int)(word_push_column.getWidth() * scaled_x), (int)(word_push_column.getHeight() * scaled_y), true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && dst != word_push_column){
                word_push_column.recycle();
            }
            word_push_column = dst;
            wordScaled = true;
        }
    }

	/**
	 * Method to get bubble from bubbles.
	 * @param resource
	 *            The id of wanted bubble.
	 * @return The wanted Bitmap, or null for an unknown id.
	 */
	public static Bitmap getBubbleBitmap(int resource) {
		Bitmap bmp = null;
		// Ids are 1-based: 1 to 4 select bubbles[0] to bubbles[3]. Any other value, 0 included,
		// leaves bmp null.
		switch (resource) {
			case 1:
				bmp = bubbles[0];
				break;
			case 2:
				bmp = bubbles[1];
				break;
			case 3:
				bmp = bubbles[2];
				break;
			case 4:
				bmp = bubbles[3];
				break;
		}
		return bmp;

	}

	/**
	 * Method to get bubble light from bubble_lights.
	 * @param resource
	 *            The id of wanted bubble.
	 * @return The wanted Bitmap, or null for an unknown id.
	 */
	public static Bitmap getBubbleLightBitmap(int resource) {
		Bitmap bmp = null;
		// Same 1-based mapping as getBubbleBitmap, applied to bubble_lights.
		switch (resource) {
			case 1:
				bmp = bubble_lights[0];
				break;
			case 2:
				bmp = bubble_lights[1];
				break;
			case 3:
				bmp = bubble_lights[2];
				break;
			case 4:
				bmp = bubble_lights[3];
				break;
		}
		return bmp;

	}


    /**
     * Reads an asset named after the resource id in hex instead of the resource itself; for
     * example, id 255 gives "0xff.png". Returns null when the asset cannot be opened or decoded.
     * The stream is closed whenever it was opened, even if decoding throws.
     */
    public static Bitmap getBitmapFromAssets(Resources res, int resId) {
        Bitmap bmp = null;
        String path = "0x" + Integer.toHexString(resId) + ".png";
        AssetManager am = res.getAssets();
        InputStream is = null;
        try {
            is = am.open(path);
            bmp = BitmapFactory.decodeStream(is);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }


    /**
     * Empties the bubbles, bubble_lights and scores arrays, so a later load in this process (an
     * emulated process calls onTerminate, then starts the Application again) fills them anew.
     */
    public static void recyleBitmaps(){
        //recycle bubbles
        for (int i = 0; i < bubbles.length; i++){
            Bitmap bmp = bubbles[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            // Nulling the slot makes the getters return null afterwards rather than a recycled
            // bitmap.
            bubbles[i] = null;
        }

        //recycle bubble lights
        for (int i = 0; i < bubble_lights.length; i++){
            Bitmap bmp = bubble_lights[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            bubble_lights[i] = null;
        }
        //recycle scores
        for (int i = 0; i < scores.length; i++){
            Bitmap bmp = scores[i];
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
            scores[i] = null;
        }

        //menu halo
        if (menu_halo != null && !menu_halo.isRecycled()){
            menu_halo.recycle();
            menu_halo = null;
        }

        //shader
        if (shader != null && !shader.isRecycled()){
            shader.recycle();
            shader = null;
        }
        //background
        if (background != null && !background.isRecycled()){
            background.recycle();
            background = null;
        }

        //word_tap_max
        if (word_tap_max != null && !word_tap_max.isRecycled()){
            word_tap_max.recycle();
            word_tap_max = null;
        }

        //word_classic
        if (word_classic != null && !word_classic.isRecycled()){
            word_classic.recycle();
            word_classic = null;
        }

        //word_push_column
        if (word_push_column != null && !word_push_column.isRecycled()){
            word_push_column.recycle();
            word_push_column = null;
        }
    }
}
