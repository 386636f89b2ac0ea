/*
 * Runs the bubble game's screens inside one activity: a loading layer, the main menu, the game
 * view, a game-over dialog and a high-score list, with status recording which screen is current.
 * Each onShow method hides the other layers, builds the target layer, then sets status. The hide
 * methods clear a layer's inflated views only while status still names that layer, so they must
 * run before status changes. Game code reaches the activity through showMainUi and gameOver, which
 * post to handler so the work runs on the activity's thread. High scores and the sound setting are
 * read and written through GamePreference.
 */
package com.telneria.bubble;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telneria.bubble.engine.GameView;
import com.alneto.mazuhd.ad.AdManager;

public class MainActivity extends BaseActivity {
	
	private GameView gameView;
	/**
	 * Values for status; STATUS_LOADING holds from activeLoading until the delayed
	 * WHAT_DISMISS_LOADING message, which leads to STATUS_MAIN.
	 */
	private static final int STATUS_MAIN = 0;
	private static final int STATUS_GAME = 1;
	private static final int STATUS_DIALOG = 2;
	private static final int STATUS_HIGH_SCORE = 3;
	private static final int STATUS_LOADING = 4;
	/**
	 * Starts at 0, equal to STATUS_MAIN, but onCreate sets STATUS_LOADING before any switch; this
	 * matters because onShowMainUi does nothing while status is already STATUS_MAIN.
	 */
	private int status;
	AdManager adManager;
	
	/**
	 * These look up resource ids by name through getResources, so they resolve against the host
	 * asset path when the intent supplies one; getIdentifier returns 0 for an unknown name.
	 */
	public int getDrawableIdByName(String name){
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}
	public int getLayoutIdByName(String name){
		return getResources().getIdentifier(name, "layout", getPackageName());
	}
	
	public int getResourceIdByName(String name){
		return getResources().getIdentifier(name, "id", getPackageName());
	}
	
	/**
	 * onKeyDown reads this; while it returns false, back-key handling follows status.
	 */
	public boolean getBoolean(){
		return false;
	}
	
	/**
	 * Created on the first submit and then reused; ScoreSubmitListener reads it directly to
	 * dismiss it, so it must be set before a submit callback arrives.
	 */
	Dialog submitProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		BubbleApplication bubbleApplication = new BubbleApplication();
		bubbleApplication.onCreate(this);
		
		// The content must be set before setupUI, whose findViewById lookups search it.
		setContentView(getLayoutIdByName("main"));
		
		setupUI();		
		
		// The menu does not appear until the delayed dismiss message arrives.
		activeLoading();
		
		adManager = new AdManager();
		// The interstitial is loaded now and shown later by onGameOver.
		adManager.loadInterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Returns to the menu from any screen; if the menu already shows, nothing changes.
		onShowMainUi();
	}

	private RelativeLayout mainLayout;
	private RelativeLayout dialogLayout;
	private RelativeLayout highscoreLayout;
	
	/**
	 * Caches the three layer containers; their children are inflated later by the active methods.
	 */
	private void setupUI(){
		mainLayout = (RelativeLayout) findViewById(getResourceIdByName("layout_main"));
		dialogLayout = (RelativeLayout) findViewById(getResourceIdByName("dialog"));
		highscoreLayout = (RelativeLayout) findViewById(getResourceIdByName("layout_highscore"));
	}

	/**
	 * handler acts on WHAT_SHOW_MAIN_UI, WHAT_GAME_OVER and WHAT_DISMISS_LOADING; other codes fall
	 * through its switch with no effect.
	 */
	public static final int WHAT_SHOW_MAIN_UI = 1;
	public static final int WHAT_GAME_OVER = 2;
	public static final int WHAT_FEATURE_SCREEN_ON = 3;
	public static final int WHAT_FEATURE_SCREEN_OFF = 4;
	public static final int WHAT_DISMISS_LOADING = 5;
	
	/**
	 * Shows the loading layer and schedules delayed messages; the one at 5000 ms runs
	 * deactiveLoading, which switches to the main menu.
	 */
	private void activeLoading(){
		
		findViewById(getResourceIdByName("layout_loading")).setVisibility(View.VISIBLE);
		status = STATUS_LOADING;
		
		loadingShowing = true;
		
		handler.sendEmptyMessageDelayed(WHAT_FEATURE_SCREEN_ON, 800);
		handler.sendEmptyMessageDelayed(WHAT_DISMISS_LOADING, 5000);
		handler.sendEmptyMessageDelayed(WHAT_FEATURE_SCREEN_OFF, 7000);		
	}
	
	/**
	 * Lets deactiveLoading hide the loading layer even if status has already moved away from
	 * STATUS_LOADING.
	 */
	private boolean loadingShowing = false;
	private void deactiveLoading(){
		
		if (status == STATUS_LOADING || loadingShowing){
			findViewById(getResourceIdByName("layout_loading")).setVisibility(View.GONE);
		}
		
		// Runs after the loading layer is hidden; with status still STATUS_LOADING, this builds
		// the menu and sets STATUS_MAIN.
		onShowMainUi();
		
		loadingShowing = false;
	}
	
	/**
	 * Set by activeMainUI; the continue button's listener refers to it inside its callbacks.
	 */
	private View btn_continue = null;
	
	/**
	 * Each flag is set once a layer's children are inflated and cleared when they are removed; the
	 * deactive methods remove children only while the flag is set.
	 */
	private boolean dialogLayoutLoaded = false;
	private boolean mainLayoutLoaded = false;
	private boolean highscoreLayoutLoaded = false;
		
	/**
	 * Inflates the menu and wires every button the same way: down moves a halo onto that button
	 * and presses it, move restores that if needed, up runs the action, and other actions such as
	 * cancel unpress it and hide the halo. Each listener returns true so it keeps receiving the
	 * gesture. This runs on every switch to the menu, because deactiveMainUi removes the inflated
	 * views.
	 */
	private void activeMainUI(){
		mainLayout.setVisibility(View.VISIBLE);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.inflate(getLayoutIdByName("main_ui"), mainLayout);
		mainLayoutLoaded = true;
		
		final View halo = mainLayout.findViewById(getResourceIdByName("button_halo"));
		// The five mode buttons share these layout params; resetHalo changes the align rules on
		// this one object.
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) halo.getLayoutParams();
		
		btn_continue = mainLayout.findViewById(getResourceIdByName("btn_continuious"));
		btn_continue.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, halo, R.id.btn_continuious);
						btn_continue.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!btn_continue.isPressed()){
							resetHalo(param, halo, R.id.btn_continuious);
							btn_continue.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						btn_continue.setPressed(false);
						onContinueGame();
						break;
					default:
						btn_continue.setPressed(false);
						halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		// Continue is offered only while BubbleApplication.canContinue is set.
		btn_continue.setVisibility(BubbleApplication.canContinue ? View.VISIBLE : View.GONE);
		
		final View classic = mainLayout.findViewById(getResourceIdByName("btn_classic"));
		classic.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, halo, R.id.btn_classic);
						classic.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!classic.isPressed()){
							resetHalo(param, halo, R.id.btn_classic);
							classic.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						classic.setPressed(false);
						onNewGame(0);
						break;
					default:
						classic.setPressed(false);
						halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		final View time_limit = mainLayout.findViewById(getResourceIdByName("btn_time_limit"));
		time_limit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, halo, R.id.btn_time_limit);
						time_limit.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!time_limit.isPressed()){
							resetHalo(param, halo, R.id.btn_time_limit);
							time_limit.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						time_limit.setPressed(false);
						onNewGame(1);
						break;
					default:
						time_limit.setPressed(false);
						halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		final View push_column = mainLayout.findViewById(getResourceIdByName("btn_push_column"));
		push_column.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, halo, R.id.btn_push_column);
						push_column.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!time_limit.isPressed()){
							resetHalo(param, halo, R.id.btn_push_column);
							push_column.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						push_column.setPressed(false);
						onNewGame(2);
						break;
					default:
						push_column.setPressed(false);
						halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		final View highscore = mainLayout.findViewById(getResourceIdByName("btn_high_score"));
		highscore.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, halo, R.id.btn_high_score);
						highscore.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!highscore.isPressed()){
							resetHalo(param, halo, R.id.btn_high_score);
							highscore.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						highscore.setPressed(false);
						onShowHighScoreUi();
						break;
					default:
						highscore.setPressed(false);
						halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		// The btn_sound view is a second halo, shared by the leaderboard and sound buttons.
		final View btn_sound_halo = mainLayout.findViewById(getResourceIdByName("btn_sound"));
		final RelativeLayout.LayoutParams sound_halo_param = (RelativeLayout.LayoutParams) btn_sound_halo.getLayoutParams();
		btn_sound_halo.setVisibility(View.INVISIBLE);
		
		final View btn_leader_board = mainLayout.findViewById(getResourceIdByName("btn_leader_board"));
		btn_leader_board.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(sound_halo_param, btn_sound_halo, R.id.btn_leader_board);
						btn_leader_board.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!btn_leader_board.isPressed()){
							resetHalo(sound_halo_param, btn_sound_halo, R.id.btn_leader_board);
							btn_leader_board.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						btn_leader_board.setPressed(false);
						showLeaderBoard();
						break;
					default:
						btn_leader_board.setPressed(false);
						btn_sound_halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		final GamePreference prefer = new GamePreference(this);
		
		// The icon starts from the stored preference; onSoundClicked later changes both the icon
		// and the preference.
		final View button_sound = mainLayout.findViewById(getResourceIdByName("btn_sound_status"));
		
		if (prefer.isSoundOn()){
			button_sound.setBackgroundResource(getDrawableIdByName("button_sound_enabled"));
		} else {
			button_sound.setBackgroundResource(getDrawableIdByName("button_sound_disabled"));
		}
		
		button_sound.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(sound_halo_param, btn_sound_halo, R.id.btn_sound_status);
						button_sound.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!button_sound.isPressed()){
							resetHalo(sound_halo_param, btn_sound_halo, R.id.btn_sound_status);
							button_sound.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						button_sound.setPressed(false);
						// UP has no break, so after toggling sound it also runs the default
						// branch, which unpresses the button and hides its halo.
						onSoundClicked();						
					default:
						button_sound.setPressed(false);
						btn_sound_halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		
		if (BubbleApplication.canContinue){
			mainLayout.findViewById(getResourceIdByName("btn_continuious")).setVisibility(View.VISIBLE);
		} else {
			mainLayout.findViewById(getResourceIdByName("btn_continuious")).setVisibility(View.GONE);
		}
	}
	
	// Uses the resources of an asset path passed in the intent, if any
	@Override
	public Resources getResources() {

		// Stays null unless a host asset path loads, so any exception falls back to the activity's
		// own resources.
		Resources localResources = null;

		Intent intent = getIntent();
		if (intent != null) {
			// The path is used only when the intent has a hostResources extra and a non-null
			// hostResourcePath string.
			if (intent.hasExtra("hostResources")) {
				
				String assetPath = getIntent().getStringExtra(
						"hostResourcePath");
				if (assetPath != null) {
					try {
						// The asset manager is created and pointed at the path by reflection; a
						// new AssetManager and Resources are built on every call while the extras
						// are present, keeping the activity's display metrics and configuration.
						AssetManager assetManager = AssetManager.class.newInstance();
						assetManager.getClass()
								.getMethod("addAssetPath", String.class)
								.invoke(assetManager, assetPath);
						localResources = new Resources(assetManager,
								super.getResources().getDisplayMetrics(),
								super.getResources().getConfiguration());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return localResources == null ? super.getResources() : localResources;
	}
	
	/**
	 * Covers the screen with a popup showing the loading drawable. After 1000 ms it shows the
	 * interstitial, and after 1500 ms it shows the game-over dialog; each message dismisses the
	 * popup.
	 */
	public void onGameOver() {
				
		TextView imageView = new TextView(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		int resId = getResources().getIdentifier("loading", "drawable", getPackageName());
		imageView.setBackgroundResource(resId);
		// The final true makes the popup focusable, so it takes input while it shows.
		final PopupWindow popupWindow = new PopupWindow(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
		
		popupWindow.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
		
		// First message shows the interstitial ad, second one shows the game over dialog
		Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					adManager.showInterstitialAd(MainActivity.this);
				} else {
					showGameOverDialog();
				}
				// Runs for both messages; by the second message the popup has already been
				// dismissed by the first.
				popupWindow.dismiss();
			}
			
		};
		
		// Both delays count from now, so the dialog follows the ad by 500 ms.
		h.sendEmptyMessageDelayed(0, 1000);
		h.sendEmptyMessageDelayed(1, 1500);

	}
	
	// Aligns the halo with the top-left corner of the given view
	private void resetHalo(RelativeLayout.LayoutParams param, View halo, int parent){
		// addRule replaces any earlier rule for the same verb, so a new id moves the halo instead
		// of stacking rules.
		param.addRule(RelativeLayout.ALIGN_LEFT, parent);
		param.addRule(RelativeLayout.ALIGN_TOP, parent);
		// Setting the params again makes the halo lay out with the changed rules.
		halo.setLayoutParams(param);
		halo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes the menu's inflated views only while status is STATUS_MAIN, so callers must run it
	 * before changing status; the container is hidden either way.
	 */
	private void deactiveMainUi(){
		if (status == STATUS_MAIN && mainLayoutLoaded && mainLayout != null){
			mainLayoutLoaded = false;
			mainLayout.removeAllViews();
		}
		
		if (mainLayout != null && mainLayout.getVisibility() == View.VISIBLE)
			mainLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the GameView on the first switch to the game and keeps it; later switches only show
	 * the container. gameView is null before that, which is why other methods check it.
	 */
	private void activeGameUI(){
		int gameViewId = getResourceIdByName("game_view");
		if (gameView == null){
			RelativeLayout layout = (RelativeLayout) findViewById(gameViewId);
			gameView = new GameView(this);
			gameView.setActivity(this);
			layout.addView(gameView);
		}
		
		findViewById(gameViewId).setVisibility(View.VISIBLE);
	}
	
	private void deactiveGameUI(){
		findViewById(getResourceIdByName("game_view")).setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the game-over layout and wires its two buttons in the menu's style, with both
	 * sharing one halo. Play again restarts in the mode stored in BubbleApplication.game_mode.
	 */
	private void activeDialogView(){
		dialogLayout.setVisibility(View.VISIBLE);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.inflate(getLayoutIdByName("dialog"), dialogLayout);
		
		dialogLayoutLoaded = true;
		
		TextView tv_score = (TextView) dialogLayout.findViewById(getResourceIdByName("dialog_score"));
		tv_score.setTypeface(textTypeFace);
		TextView tv_high_score = (TextView) dialogLayout.findViewById(getResourceIdByName("dialog_high_score"));
		tv_high_score.setTypeface(textTypeFace);
	
		// Looked up on the whole activity rather than on dialogLayout, so it returns the first
		// view with that id anywhere in the content.
		final View dialogHalo = findViewById(getResourceIdByName("dialog_halo"));
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dialogHalo.getLayoutParams();
		
		final View btn_highscore =  dialogLayout.findViewById(getResourceIdByName("dialog_btn_high_score"));
		btn_highscore.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, dialogHalo, R.id.dialog_btn_high_score);
						btn_highscore.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!btn_highscore.isPressed()){
							resetHalo(param, dialogHalo, R.id.dialog_btn_high_score);
							btn_highscore.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						btn_highscore.setPressed(false);
						onShowHighScoreUi();
						break;
					default:
						dialogHalo.setVisibility(View.INVISIBLE);
						btn_highscore.setPressed(false);
						break;
				}
				return true;
			}
		});
		
		final View btn_play_again = dialogLayout.findViewById(getResourceIdByName("btn_play_again")) ;
		btn_play_again.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, dialogHalo, R.id.btn_play_again);
						btn_play_again.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!btn_highscore.isPressed()){
							resetHalo(param, dialogHalo, R.id.btn_play_again);
							btn_play_again.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						btn_play_again.setPressed(false);
						onNewGame(BubbleApplication.game_mode);
						break;
					default:
						dialogHalo.setVisibility(View.INVISIBLE);
						btn_play_again.setPressed(false);
						break;
				}
				return true;
			}
		});
	}	
	
	private void deactiveDialogView(){
		if (status == STATUS_DIALOG 
				&& dialogLayoutLoaded
				&& dialogLayout != null){
			dialogLayout.removeAllViews();
			dialogLayoutLoaded = false;
		}
		
		if (dialogLayout != null && dialogLayout.getVisibility() == View.VISIBLE)
			dialogLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the high-score layout, puts the three stored best scores on its buttons, and wires
	 * the submit and back buttons.
	 */
	private void activeHighScoreView(){
		highscoreLayout.setVisibility(View.VISIBLE);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.inflate(getLayoutIdByName("highscore"), highscoreLayout);
		
		highscoreLayoutLoaded = true;
		
		Button btn_classic_score = (Button) highscoreLayout.findViewById(getResourceIdByName("highscore_classic"));
		btn_classic_score.setTypeface(textTypeFace);
		Button btn_time_limit_score = (Button) highscoreLayout.findViewById(getResourceIdByName("highscore_time_limit"));
		btn_time_limit_score.setTypeface(textTypeFace);
		Button btn_push_column_score = (Button) highscoreLayout.findViewById(getResourceIdByName("highscore_push_column"));
		btn_push_column_score.setTypeface(textTypeFace);
	
		final View highscore_halo = findViewById(getResourceIdByName("highscore_halo"));
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) highscore_halo.getLayoutParams();
		
		final View highscore_submit_score =  findViewById(getResourceIdByName("highscore_submit_score"));
		highscore_submit_score.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetHalo(param, highscore_halo, R.id.highscore_submit_score);
						highscore_submit_score.setPressed(true);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!highscore_submit_score.isPressed()){
							resetHalo(param, highscore_halo, R.id.highscore_submit_score);
							highscore_submit_score.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						highscore_submit_score.setPressed(false);
						onSubmitScore();
						break;
					default:
						highscore_submit_score.setPressed(false);
						highscore_halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
	
		// The back halo is only shown and hidden here; it is never moved.
		final View back_halo = highscoreLayout.findViewById(getResourceIdByName("btn_back"));
		back_halo.setVisibility(View.INVISIBLE);
		
		View btn_back = highscoreLayout.findViewById(getResourceIdByName("btn_back_inset"));
		// UP leaves for the main menu; any other action (cancel) only hides the halo.
		btn_back.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						back_halo.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						if (back_halo.getVisibility() != View.VISIBLE){
							back_halo.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						back_halo.setVisibility(View.INVISIBLE);
						onShowMainUi();
						break;
					default:
						back_halo.setVisibility(View.INVISIBLE);
						break;
				}
				return true;
			}
		});
		GamePreference prefer = new GamePreference(this);
		
		// Labels are built from stored values; for example, a classic best of 340 reads "Classic :
		// 340".
		btn_classic_score.setText("Classic : " + prefer.getHighScore());
		btn_time_limit_score.setText("Tap limit : " + prefer.getTimeLimitHighScore());
		btn_push_column_score.setText("Push column : " + prefer.getPushColumnHighscore());
	}
	
	private void deactiveHighScoreView(){
		if (status == STATUS_HIGH_SCORE 
				&& highscoreLayoutLoaded
				&& highscoreLayout != null){
			highscoreLayout.removeAllViews();
			highscoreLayoutLoaded = false;
		}
		
		if (highscoreLayout != null && highscoreLayout.getVisibility() == View.VISIBLE)
			highscoreLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Tears down the other layers before status changes, so their deactive checks still see the
	 * old status.
	 */
	private void onShowMainUi(){
		if (status != STATUS_MAIN){
			deactiveGameUI();
			deactiveDialogView();
			deactiveHighScoreView();
			
			activeMainUI();
			
			status = STATUS_MAIN;
		}
	}
	
	/**
	 * Switching to the game leaves its state alone; callers then start or continue the game.
	 */
	private void onShowGameUi(){
		if (status != STATUS_GAME){
			deactiveDialogView();
			deactiveMainUi();
			deactiveHighScoreView();
			
			activeGameUI();
			
			status = STATUS_GAME;
		}
	}
	
	private void onShowDialogUi(){
		if (status != STATUS_DIALOG){
			deactiveMainUi();
			deactiveGameUI();
			deactiveHighScoreView();
			
			activeDialogView();
			
			status = STATUS_DIALOG;
		}
	}
	
	private void onShowHighScoreUi(){
		if (status != STATUS_HIGH_SCORE){
			deactiveGameUI();
			deactiveMainUi();
			deactiveDialogView();
			
			activeHighScoreView();
			status = STATUS_HIGH_SCORE;
		}
	}

	/**
	 * With getBoolean false, back on the menu or loading screen finishes the activity and returns
	 * false. Back in a game pauses it and opens the menu, and back on the dialog or high-score
	 * screen opens the menu; both of these return true, consuming the key. Every other key leaves
	 * s at 0, so the method returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		int s = 0;
		
		if (getBoolean()) {
			s = 1;
		} else {
			s = status;
			switch (s) {
			case STATUS_MAIN:
			case STATUS_LOADING:
				if (keyCode == KeyEvent.KEYCODE_BACK){
					finish();
					return false;
				}
				break;
			case STATUS_GAME:
				if (keyCode == KeyEvent.KEYCODE_BACK){
					if (gameView != null)
						gameView.pauseGame();
					onShowMainUi();
					return true;
				}
				break;
			case STATUS_DIALOG:
			case STATUS_HIGH_SCORE:
				if (keyCode == KeyEvent.KEYCODE_BACK){
					onShowMainUi();
					return true;
				}
				break;
			default:
				break;
			}
			s = 0;
		}
		
		return (s & 1) != 0;
	}
	
	/**
	 * Created on the thread that constructs the activity, so messages from showMainUi and gameOver
	 * are handled on that thread, whichever thread sent them.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SHOW_MAIN_UI:
				onShowMainUi();
				break;
			case WHAT_GAME_OVER:
				onGameOver();
				break;
			case WHAT_DISMISS_LOADING:
				deactiveLoading();
				break;
			}
		}
		
	};
	
	/**
	 * Flips the stored sound setting, updates the icon, passes the new value to the game view if
	 * one exists, then saves it.
	 */
	private void onSoundClicked(){
		
		GamePreference prefer = new GamePreference(this);
		boolean soundOn = prefer.isSoundOn();
		if (soundOn){
			soundOn = false;
		} else {
			soundOn = true;
		}
		
		View soundButton = findViewById(getResourceIdByName("btn_sound_status"));
		if (soundOn){
			soundButton.setBackgroundResource(getDrawableIdByName("button_sound_enabled"));
		} else {
			soundButton.setBackgroundResource(getDrawableIdByName("button_sound_disabled"));
		}
		
		if (gameView != null)
			gameView.setSoundOn(soundOn);
		
		prefer.setSoundOn(soundOn);
	}
	
	/**
	 * Shows a cancelable progress dialog and sends the three best scores in the order classic,
	 * time limit, push column; ScoreSubmitListener closes the dialog when the submit finishes.
	 */
	private void onSubmitScore(){
		if (submitProgressDialog == null)
			submitProgressDialog = createSubmitScoreDialog();
		submitProgressDialog.show();
		GamePreference prefer = new GamePreference(this);
		int[] scores = {prefer.getHighScore(), prefer.getTimeLimitHighScore(), prefer.getPushColumnHighscore()};
		com.doodlemobile.gamecenter.ScoreSubmit.submitScores(scores, new ScoreSubmitListener(this));
	}
	
	private Dialog createSubmitScoreDialog(){
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Submit Score");
		dialog.setMessage("Submitting score");
		dialog.setCancelable(true);
		return dialog;
	}
	
	/**
	 * Package-private so that ScoreSubmitListener can open the leaderboard after a successful
	 * submit.
	 */
	final void showLeaderBoard(){
		com.doodlemobile.gamecenter.ScoreSubmit.showLeaderBoard(this);
	}
		
	/**
	 * onShowGameUi creates gameView on first use, so gameView is non-null when continueGame is
	 * called.
	 */
	private void onContinueGame(){
		BubbleApplication.isContinuing = true;
		
		onShowGameUi();
		gameView.continueGame();
	}
	
	private void onNewGame(int model){
		
		BubbleApplication.isContinuing = false;
		
		onShowGameUi();
		// Mode 0 is classic, 1 time limit and 2 push column; other values are stored under the
		// classic high score by showGameOverDialog.
		gameView.setupGame(model);
	}
	
	/**
	 * Updates the best score for the mode in BubbleApplication.game_mode, then shows the dialog
	 * with both values. For example, a time-limit score of 120 against a stored 100 saves and
	 * shows 120, while a score of 80 shows 100 and saves nothing.
	 */
	final void showGameOverDialog(){

		GamePreference prefer = new GamePreference(this);
		
		int score = BubbleApplication.gameScore;
		int highscore;
		if (BubbleApplication.game_mode == 1){
			highscore = prefer.getTimeLimitHighScore();
			if (highscore < score){
				highscore = score;
				prefer.setTimeLimitHighScore(highscore);
			}
		} else if (BubbleApplication.game_mode == 2){
			highscore = prefer.getPushColumnHighscore();
			if (highscore < score){
				highscore = score;
				prefer.setPushColumnHighscore(score);
			}
		} else {
			highscore = prefer.getHighScore();
			if (highscore < score){
				highscore = score;
				prefer.setHighScore(score);
			}
		}	
		
		// The dialog has to be shown first, because its text views exist only after
		// activeDialogView inflates them; if the dialog already shows, its existing views are
		// updated.
		onShowDialogUi();
		TextView tv_score = (TextView) dialogLayout.findViewById(getResourceIdByName("dialog_score"));
		tv_score.setText("Your score is:  " + score);
		
		TextView tv_high_score = (TextView) dialogLayout.findViewById(getResourceIdByName("dialog_high_score"));
		tv_high_score.setText("Your best score is:  " + highscore);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hides the halo views of the current screen, which a touch may have left visible.
		switch (status) {
		case STATUS_MAIN:
			if (mainLayout != null){
				View v = mainLayout.findViewById(getResourceIdByName("button_halo"));
				if (v != null)
					v.setVisibility(View.INVISIBLE);
				
				v = mainLayout.findViewById(getResourceIdByName("btn_sound"));
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}
			break;
		case STATUS_DIALOG:
			if (dialogLayout != null){
				View v = dialogLayout.findViewById(getResourceIdByName("dialog_halo"));
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}
			break;
		case STATUS_HIGH_SCORE:
			if (highscoreLayout != null){
				View v = highscoreLayout.findViewById(getResourceIdByName("btn_back"));
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
		
		// A game on screen resumes with the activity; onPause pauses it again. One left for the
		// menu or the dialog stays paused.
		if (gameView != null && status == STATUS_GAME)
			gameView.continueGame();
	}

	/**
	 * Pauses the game whenever the activity pauses, whatever screen is showing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (gameView != null)
			gameView.pauseGame();
	}
	
	/**
	 * Both methods post to handler, so a caller on another thread still gets the switch run on the
	 * activity's thread.
	 */
	public void showMainUi(){
		handler.sendEmptyMessage(WHAT_SHOW_MAIN_UI);
	}
	
	public void gameOver(){
		handler.sendEmptyMessage(WHAT_GAME_OVER);
	}
}
