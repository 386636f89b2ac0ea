/*
 * Base activity for game screens. Subclasses extend it, and setContentView with a layout id or a
 * single view is routed through addForceBottom, so the game content sits directly above an ad
 * strip handed to AdCross. The strip height follows the screen height in dp: 32 dp up to 400, 50
 * dp up to 720, and 90 dp above that. onCreate makes the window full-screen without a title and
 * records the instance in the static context field used by the store, share and exit helpers.
 * onDestroy clears that field and releases AdCross.
 */
package com.lordefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

public abstract class NewGameActivity extends Activity {
	/**
	 * Both pay fields are written only by setCoin; payCode starts at -1.
	 */
	private static int payCode = -1;
	private static String payDetail;
	/**
	 * Set to true when the user confirms either exit prompt, just before finish is requested.
	 */
	private static boolean isExitClick = false;

    public NewGameActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static helpers (rateMe, more, share, exit) depend on this field and throw
        // NullPointerException once onDestroy of the last instance clears it.
        context = this;

        // requestWindowFeature must come before any content is set, so subclasses call
        // super.onCreate before their own setContentView. The window flags then make the activity
        // full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    /**
     * The layout is inflated without a parent so it can go through the View overload and be
     * wrapped like any other content. Root layout attributes that need a parent are therefore
     * dropped, and the RelativeLayout params from addForceBottom apply instead.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }
    /**
     * The activity's content root becomes the RelativeLayout from addForceBottom, not the view
     * passed in.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(addForceBottom(view));
       
    }

    /**
     * Opens this app's store page. The new-task flag allows a non-activity context, and a failed
     * start becomes a toast.
     */
    public static void rateMe(){
        Uri uri = Uri.parse("market://details?id="+context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(context,"you may not have google service",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overlay layout: the content fills the parent, and the ad strip is added after it, so it
     * covers the content's bottom edge.
     */
    private View addBottom(View contentView){
        RelativeLayout parent = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.addView(contentView,lp2);

        // Starts at 90 dp. For example, a 1920 px tall screen at density 3.0 is 640 dp, falls in
        // the middle branch, and gets 50 dp = 150 px.
        int des = 90;
        int screenHeight = getScreenHeight();
        if (screenHeight <= 400) {
            des = 32;
            des = getDenesty(des);
        }else if(screenHeight > 400 && screenHeight <= 720){
            des = 50;
            des = getDenesty(des);
        }else {
            des = getDenesty(des);
        }

        RelativeLayout.LayoutParams lp
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, des);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout adview = new RelativeLayout(this);
        adview.setLayoutParams(lp);
        AdCross.getInstance(this, adview);
        parent.addView(adview,lp);

        return parent;
    }
    
    @SuppressLint("ResourceType")
	private View addForceBottom(View contentView){
        RelativeLayout parent = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp2
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout adview = new RelativeLayout(this);

        int des = 90;
        int screenHeight = getScreenHeight();
        // For example, a 480 px tall screen at density 1.5 is 320 dp, takes this branch, and gets
        // 32 dp = 48 px.
        if (screenHeight <= 400) {
            des = 32;
            des = getDenesty(des);
        }else if(screenHeight > 400 && screenHeight <= 720){
            des = 50;
            des = getDenesty(des);
        }else {
            des = getDenesty(des);
        }
        
        RelativeLayout.LayoutParams lp
        = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, des);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ABOVE refers to a sibling by id, so the strip gets its id before lp2.addRule reads it
        // back with getId.
        adview.setId(1222222);
        parent.addView(adview,lp);
        
        lp2.addRule(RelativeLayout.ABOVE,adview.getId());
        parent.addView(contentView,lp2);
        
        
        AdCross.getInstance(this, adview);
        
        return parent;
    }

    /**
     * Returns the display height in dp, truncated: heightPixels / density, e.g. 1280 / 2.0 = 640,
     * measured in the current orientation.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;  
        float density = dm.density;  
        int densityDpi = dm.densityDpi;  
        int screenWidth = (int) (width / density);// 屏幕宽度(dp)  
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        return screenHeight;
    }

    /**
     * No new-task flag is added here, so this relies on context being an activity, which onCreate
     * ensures. Any start failure shows a toast.
     */
    public static void more(){
        try {
            String mURI = "market://search?q=pub:DemoStudio";
            Uri uri = Uri.parse(mURI);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,"you may not have google service",Toast.LENGTH_SHORT).show();
        }
    }

    public static void showInitAD(){

    }

    private void test(){
        more();
        showInitAD();
        logIt();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared before AdCross is released, so static helpers stop referring to the
        // destroyed activity; a newer instance keeps it.
        if (context == this) {
            context = null;
        }
        // AdCross.release runs for every destroyed instance, whether or not it still owned
        // context.
        AdCross.release();

    }

    /**
     * Used by the exit popup: opens url on click, shows a toast if the start fails, then closes
     * window when one is given.
     */
    private static void setOpenLink(View view,final String url,final PopupWindow window){
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(goToMarket);
                } catch (Exception e) {
                    Toast.makeText(context, "you may not have google service", Toast.LENGTH_SHORT).show();
                }
                if (window != null){
                    window.dismiss();
                }
            }
        });
    }


    /**
     * Looks up an icon only in the local cache. Relative paths get the ad server prefix, the file
     * name is AdCross.getMd5 of the full URL under Constants.FILEPATH, and a missing file returns
     * null.
     */
    private static Bitmap getImage(String url){
        if (!url.startsWith("http")) {
            url = "http://www.adserver.example"+url;
        }
        File f = new File(Constants.FILEPATH, AdCross.getMd5(url));
        Bitmap bitmap = null;
        if (f.exists()) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            //图片缩放
            option.inSampleSize = 2;
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels, e.g.
            // 300x300 becomes 150x150.
            bitmap = BitmapFactory.decodeFile(f.toString(), option);
        }
        return  bitmap;
    }

    /**
     * Same flow as MyBaseActivity.exit, except that the margins use getDenesty(50) and both
     * confirm actions set isExitClick before finishing.
     */
    public static void exit() {
        if (AdCross.getInstance().getResult() != null
                && AdCross.getInstance().getResult().getTableList().size() > 0) {
            // The earlier size check matters because nextInt(0) throws IllegalArgumentException.
            // With 4 entries, ran is 0 to 3.
            int ran = new Random().nextInt(AdCross.getInstance().getResult().getTableList().size());
            String url = AdCross.getInstance().getResult().getTableList().get(ran).getIcon();
            Bitmap bitmap = getImage(url);
            // When the random entry's icon is not cached, the first entry is tried instead, so the
            // image opens the link of the entry it shows.
            if (bitmap == null) {
                ran = 0;
                bitmap = getImage(AdCross.getInstance().getResult().getTableList().get(ran).getIcon());
            }
            if (bitmap != null) {

                // The popup path builds and shows views on the calling thread, so it needs the UI
                // thread; only the dialog branch posts through runOnUiThread.
                RelativeLayout relativeLayout = new RelativeLayout(context);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ImageView imv = new ImageView(context);
                imv.setImageBitmap(bitmap);
                imv.setLayoutParams(lp);
                imv.setScaleType(ImageView.ScaleType.FIT_XY);
                relativeLayout.addView(imv);

                Button yes = new Button(context);
                Button no  = new Button(context);
                yes.setText("YES");
                no.setText("NO");

                TextView tv = new TextView(context);
                LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The text is centered 50 dp above the bottom. YES and NO sit on the bottom edge,
                // 50 dp in from the left and the right.
                tvlp.setMargins(0, 0 , 0, ((NewGameActivity)context).getDenesty(50));
                tv.setLayoutParams(tvlp);
                tv.setClickable(false);
                tv.setEnabled(false);
                tv.setTextColor(Color.BLACK);
                tv.setText("Do you want to Exit The Game? /(ㄒoㄒ)/~~");
                relativeLayout.addView(tv);

                LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp1.setMargins(((NewGameActivity)context).getDenesty(50), 0, 0, 0);

                LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp2.setMargins(0, 0, ((NewGameActivity)context).getDenesty(50), 0);

                relativeLayout.addView(yes, lp1);
                relativeLayout.addView(no, lp2);

                // The popup is focusable and full-screen, so it takes input while shown. Its
                // background colour has alpha 0 and is invisible.
                final PopupWindow pop = new PopupWindow(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                pop.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

                final ViewGroup topLayout = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);
                // The anchor view only provides a window token; NO_GRAVITY with offset 0, 0 places
                // the popup at the top-left.
                pop.showAtLocation(topLayout.getChildAt(0), Gravity.NO_GRAVITY, 0, 0);

                // ran is read after the fallback, so the link matches the displayed icon; the
                // popup closes after the click.
                setOpenLink(imv, AdCross.getInstance().getResult().getTableList().get(ran).getLink(),pop);

                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isExitClick = true;
                        ((Activity)context).finish();
                        pop.dismiss();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });

                // Prevents the AlertDialog fallback from showing as well.
                return ;
            }
        }

        // Fallback when there is no result, the table is empty, or neither chosen icon is cached.
        // The dialog is built on the UI thread.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("Exit")
                        .setMessage("Do you want to Say goodbye to this game?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isExitClick = true;
                                ((Activity)context).finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNeutralButton("More", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                more();
                            }
                        }).show();
            }
        });

    }

    public static void showInterExitDialog(){
    }
    public static void logIt() {
        System.out.println("log-----has been called");
    }

    public void pay(String detail, String tag , int code) {
        faile(code);
    }
    public void faile(int code) {
    }

    /**
     * The key is printed first; a null key then throws NullPointerException at equals.
     */
    public static void showInterFromKey(String key){
		System.out.println("key = " + key);
		if (key.equals("key")) {
		}
    }

	public static void showInterAdDelay() {
		// Sends what 0 to the static handler for delivery after 1000 ms.
		handler.sendEmptyMessageDelayed(0,1000);
	}
	/**
	 * Created at class initialization with the no-argument constructor, so it binds to the Looper
	 * of the loading thread, which must have one.
	 */
	static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
    
    /**
     * Overwrites the single static pair shared by every subclass.
     */
    public static void setCoin(String payDetail,int payCode) {
        NewGameActivity.payCode = payCode;
        NewGameActivity.payDetail = payDetail;
    }
    public static void addCoin() {
    }
    /**
     * Plain-text share through a chooser; the message embeds this app's package name.
     */
    public static void share() {
        String msg = "I'm playing a very funny game,Please play it with me!!\nmarket://details?id="
                + context.getPackageName();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent,"share the game"));
    }
    
    /**
     * Because the field is static, the most recently created instance stays reachable until its
     * own onDestroy clears it.
     */
    private static Context context;

    public static void printLog() {
        // Frame 0 is printLog itself, since the Throwable is created here, and frame 1 is its
        // caller. Each frame prints four lines.
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement ste = stack[i];
            System.out.println(ste.getClassName() + "." + ste.getMethodName()
                    + "(...);");
            System.out.println(i + "--" + ste.getMethodName());
            System.out.println(i + "--" + ste.getFileName());
            System.out.println(i + "--" + ste.getLineNumber());
        }

    }

    /**
     * Scales a dp value to pixels by the application display density and truncates, e.g. 32 dp at
     * density 1.5 gives 48, and 50 dp at 2.625 gives 131.
     */
    public int getDenesty(int des){
        DisplayMetrics metric = new DisplayMetrics();
        //通过getApplicationContext()获取DisplayMetrics
        metric = getApplicationContext().getResources().getDisplayMetrics();
        float density = metric.density;
        des = (int)(des * density);
        return des;
    }

    public NewGameActivity(int value) {
    }
}
