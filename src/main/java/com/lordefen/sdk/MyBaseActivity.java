/*
 * Embeds MainActivity inside an ActivityGroup. onCreate starts it through the local activity
 * manager with the id Module1 and places its decor view full-size in a RelativeLayout, then adds a
 * 50 dp ad container along the bottom and hands it to AdCross. The static helpers for rating,
 * listing more apps, sharing, showing an interstitial and the exit prompt all act on the activity
 * held in the static context field. The exit prompt shows a cached AdCross icon in a full-screen
 * popup when one can be decoded, and otherwise falls back to an AlertDialog posted to the UI
 * thread.
 */
package com.lordefen.sdk;

import android.app.Activity;
import android.app.ActivityGroup;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telneria.bubble.MainActivity;

import java.io.File;
import java.util.Random;

/**
 * Hosts the bubble game's MainActivity as an embedded child activity and lays an AdCross strip over
 * its bottom edge.
 * The static helpers reach the live instance through the static context field, so they only work
 * between onCreate and onDestroy.
 */
public class MyBaseActivity extends ActivityGroup {
	
	/**
	 * Both pay fields are written only by setCoin; payCode starts at -1.
	 */
	private static int payCode = -1;
	private static String payDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rateMe, more, share and exit all read this field. onDestroy clears it only while it still
		// names that activity, so calling them after the last one is destroyed throws
		// NullPointerException.
		context = this;

		// Root container: the child's decor view fills it, and the ad strip is stacked over the
		// bottom edge.
		RelativeLayout parent = new RelativeLayout(this);
		addBottom(parent, MainActivity.class);

		setContentView(parent);
	}

	public static void rateMe() {
		// FLAG_ACTIVITY_NEW_TASK lets the store page start from a non-activity context as well. If
		// no app handles the link, startActivity throws and a toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(goToMarket);
		} catch (Exception e) {
			Toast.makeText(context, "you may not have google service", Toast.LENGTH_SHORT).show();
		}
	}

	public static void more() {
		try {
			// Any exception from startActivity, such as no app handling the search link, becomes a
			// short toast.
			String mURI = "market://search?q=pub:SamplePublisher";
			Uri uri = Uri.parse(mURI);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "you may not have google service", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showInitAD() {
		// The cast requires context to be an activity. The check then runs on the UI thread and
		// shows an interstitial only when more than 2 * 60 * 1000 = 120000 ms have passed since
		// AdCross.getShowTime(), so a show 90000 ms ago is skipped.
		Activity activity = (Activity) context;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				if (time - AdCross.getInstance().getShowTime() > 2 * 60 * 1000) {
					AdCross.getInstance().showInter();
				}
			}

		});

	}

	private void test() {
		more();
		showInitAD();
		logIt();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared before AdCross is released, so the static helpers stop referring to
		// the destroyed activity; a newer instance keeps it.
		if (context == this) {
			context = null;
		}
		// AdCross.release runs for every destroyed instance, whether or not it still owned
		// context.
		AdCross.release();
	}

	/**
	 * Alternative layout: the child content fills the parent but keeps a 50 dp bottom margin, so
	 * it ends above the ad strip. The strip wraps its height inside a LinearLayout aligned to the
	 * parent bottom.
	 */
	private void addFocusBottom(RelativeLayout parent, Class cls) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.bottomMargin = getDenesty();
		View view = getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(this, cls)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		view.setBackgroundColor(Color.BLUE);
		parent.addView(view, lp);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout adContainer = new LinearLayout(this);

		RelativeLayout adview = new RelativeLayout(this);
		adview.setLayoutParams(lp);
		// The strip is handed to AdCross before it is attached to the window.
		AdCross.getInstance(this, adview);
		adContainer.addView(adview);
		parent.addView(adContainer, lp);
	}

	/**
	 * The child content fills the whole parent, and the ad strip is added after it, so it is drawn
	 * over the content's bottom 50 dp.
	 */
	private void addBottom(RelativeLayout parent, Class cls) {

		View view = getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(this, cls)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.addView(view, lp);

		int des = getDenesty();
		// Strip height is in pixels from getDenesty, e.g. 100 px at density 2.0.
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, des);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout adview = new RelativeLayout(this);
		adview.setLayoutParams(lp);
		AdCross.getInstance(this, adview);
		parent.addView(adview, lp);
	}

	/**
	 * Converts a fixed 50 dp to pixels using the application's display density, truncating:
	 * density 1.5 gives 75 and 2.625 gives 131.
	 */
	public int getDenesty() {
		DisplayMetrics metric = new DisplayMetrics();
		// 通过getApplicationContext()获取DisplayMetrics
		metric = getApplicationContext().getResources().getDisplayMetrics();
		float density = metric.density;
		int dp1 = (int) (50 * density);
		return dp1;
	}

	/**
	 * Makes the view open url when clicked. The popup passed in is dismissed after the attempt
	 * whether it succeeded or not, and a null window is allowed.
	 */
	private static void setOpenLink(View view, final String url,
			final PopupWindow window) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(goToMarket);
				} catch (Exception e) {
					Toast.makeText(context, "you may not have google service",
							Toast.LENGTH_SHORT).show();
				}
				if (window != null) {
					window.dismiss();
				}
			}
		});
	}

	private static Bitmap getImage(String url) {
		// Relative icon paths get the ad server prefix; anything already starting with http, https
		// included, is used as it is.
		if (!url.startsWith("http")) {
			url = "http://www.adserver.example" + url;
		}
		// Only the local cache is consulted: the file name is AdCross.getMd5 of the full URL
		// inside Constants.FILEPATH, and a missing file leaves the result null.
		File f = new File(Constants.FILEPATH, AdCross.getMd5(url));
		Bitmap bitmap = null;
		if (f.exists()) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// 图片缩放
			option.inSampleSize = 2;
			// inSampleSize 2 halves each dimension, so a 400x600 cached icon decodes to 200x300;
			// decodeFile also yields null when the file cannot be decoded.
			bitmap = BitmapFactory.decodeFile(f.toString(), option);
		}
		return bitmap;
	}

	/**
	 * Chooses between two exit prompts: an image popup built from AdCross's result table when an
	 * icon is cached, otherwise an AlertDialog.
	 */
	public static void exit() {
		if (AdCross.getInstance().getResult() != null
				&& AdCross.getInstance().getResult().getTableList().size() > 0) {
			// nextInt(size) returns 0 to size-1, e.g. 0, 1 or 2 for three entries. The size check
			// above keeps it from receiving zero, which would throw IllegalArgumentException.
			int ran = new Random().nextInt(AdCross.getInstance().getResult()
					.getTableList().size());
			String url = AdCross.getInstance().getResult().getTableList()
					.get(ran).getIcon();
			Bitmap bitmap = getImage(url);
			// When the randomly chosen entry's icon is not cached, the first entry is tried instead,
			// so the image opens the link of the entry it shows.
			if (bitmap == null) {
				ran = 0;
				bitmap = getImage(AdCross.getInstance().getResult()
						.getTableList().get(ran).getIcon());
			}
			if (bitmap != null) {

				// From here the views are built and shown on the calling thread, so this path
				// needs the UI thread; only the dialog fallback posts itself through
				// runOnUiThread.
				RelativeLayout relativeLayout = new RelativeLayout(context);

				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ImageView imv = new ImageView(context);
				imv.setImageBitmap(bitmap);
				imv.setLayoutParams(lp);
				imv.setScaleType(ImageView.ScaleType.FIT_XY);
				relativeLayout.addView(imv);

				Button yes = new Button(context);
				Button no = new Button(context);
				yes.setText("YES");
				no.setText("NO");

				TextView tv = new TextView(context);
				LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The text is centered 50 dp above the bottom. YES and NO sit on the bottom edge,
				// 50 dp in from the left and the right.
				tvlp.setMargins(0, 0, 0, ((MyBaseActivity) context)
						.getDenesty());
				tv.setLayoutParams(tvlp);
				tv.setClickable(false);
				tv.setEnabled(false);
				tv.setTextColor(Color.BLACK);
				tv.setText("Do you want to Exit The Game? /(ㄒoㄒ)/~~");
				relativeLayout.addView(tv);

				LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp1.setMargins(((MyBaseActivity) context).getDenesty(), 0, 0, 0);

				LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp2.setMargins(0, 0, ((MyBaseActivity) context).getDenesty(), 0);

				relativeLayout.addView(yes, lp1);
				relativeLayout.addView(no, lp2);

				// The popup is full-screen and focusable, so it takes touch and key input while
				// shown. Its background colour has alpha 0 and is invisible.
				final PopupWindow pop = new PopupWindow(relativeLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				pop.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

				final ViewGroup topLayout = (ViewGroup) ((Activity) context)
						.findViewById(android.R.id.content);
				// The first child of the content frame only supplies a window token. With
				// NO_GRAVITY at 0, 0 the popup covers the screen from the top-left.
				pop.showAtLocation(topLayout.getChildAt(0), Gravity.NO_GRAVITY,
						0, 0);

				// ran is the index actually displayed after the fallback, so a click opens that
				// entry's link and then closes the popup.
				setOpenLink(imv, AdCross.getInstance().getResult()
						.getTableList().get(ran).getLink(), pop);

				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Activity) context).finish();
						pop.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});

				// Returning here keeps the fallback dialog from appearing as well.
				return;
			}
		}
		// Reached when the result is null, the table is empty, or neither the random nor the first
		// icon is cached.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// OK finishes the activity that context names, Cancel only closes the dialog, and
				// More opens the store search through more().
				new AlertDialog.Builder(context)
						.setTitle("Exit")
						.setMessage("Do you want to Say goodbye to this game?")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity) context).finish();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNeutralButton("More",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										more();
									}
								}).show();
			}
		});

	}

	public static void showInterExitDialog() {
	}

	public static void logIt() {
		System.out.println("log-----has been called");
	}

	public void pay(String detail, String tag, int code) {
		faile(code);
	}

	public void faile(int code) {
	}

	public static void showInterFromKey(String key) {
		System.out.println("key = " + key);
		// The key is printed first; a null key then throws NullPointerException at equals.
		if (key.equals("key")) {
		}
	}

	public static void showInterAdDelay() {
		// Sends a message with what 0 to the static handler for delivery after 1000 ms.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Built with the no-argument constructor during class initialization, so it binds to the
	 * Looper of the thread that first loads this class, which must have one.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Overwrites the single static pair shared by every instance.
	 */
	public static void setCoin(String payDetail, int payCode) {
		MyBaseActivity.payCode = payCode;
		MyBaseActivity.payDetail = payDetail;
	}

	public static void addCoin() {
	}

	public static void share() {
		// The message embeds this app's own package name, and it is sent as plain text through a
		// chooser.
		String msg = "I'm playing a very funny game,Please play it with me!!\nmarket://details?id="
				+ context.getPackageName();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, "share the game"));
	}

	/**
	 * Because the field is static, the most recently created instance stays reachable until its
	 * own onDestroy runs.
	 */
	private static Context context;

	public static void printLog() {
		// The Throwable is created here, so frame 0 is printLog itself and frame 1 its caller.
		// Each frame prints four lines.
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
}
