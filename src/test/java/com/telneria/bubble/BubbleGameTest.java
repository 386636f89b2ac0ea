/*
 * Drives MainActivity end to end under Robolectric: each test starts it, waits out the loading
 * screen, presses menu buttons or taps the game view, then checks the static game state on
 * BubbleApplication and the values saved through GamePreference. Boards are injected by replacing
 * BubbleApplication.origin_tiles after a mode button has started a game, and are read back as one
 * digit string per row. Anything posted to the main looper, stub ad and score-submit replies
 * included, runs only during idle().
 */
package com.telneria.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telneria.bubble.engine.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BubbleGameTest {

	MainActivity a;
	/**
	 * Kept so a test can drive lifecycle steps, such as pause then resume, on the activity that
	 * start built.
	 */
	ActivityController<MainActivity> controller;

	MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		a = controller.get();
		// Five seconds on the looper clock take the activity past its loading screen to the menu.
		idle(5000);
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	// A press on a menu button: its touch listener acts on UP
	void press(int id) {
		// Coordinates are in the button's own space; dispatching on the view itself skips
		// hit-testing, so its listener gets the events directly.
		touch(v(id), MotionEvent.ACTION_DOWN, 0, 0);
		touch(v(id), MotionEvent.ACTION_UP, 0, 0);
		idle(10);
	}

	// A finger's tap at the button's place, delivered through the activity's window
	void tapOnScreen(int id) {
		int[] at = new int[2];
		v(id).getLocationInWindow(at);
		float x = at[0] + v(id).getWidth() / 2f, y = at[1] + v(id).getHeight() / 2f;
		// Sent through the activity, the view tree picks the target, so a view stacked above the
		// button at that point takes the tap.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle(10);
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	View game() {
		return ((ViewGroup) v(R.id.game_view)).getChildAt(0);
	}

	/**
	 * x and y are in the game view's own coordinates, the space in which the tests read
	 * BubbleApplication.rects and the menu and undo RectFs.
	 */
	void tap(float x, float y) {
		touch(game(), MotionEvent.ACTION_DOWN, x, y);
		touch(game(), MotionEvent.ACTION_UP, x, y);
		idle(10);
	}

	void tapCell(int r, int c) {
		Rect rect = BubbleApplication.rects[r][c];
		tap(rect.exactCenterX(), rect.exactCenterY());
	}

	void tapArea(RectF area) {
		tap(area.centerX(), area.centerY());
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(10);
	}

	boolean shown(int id) {
		return v(id) != null && v(id).isShown();
	}

	static void set(int[][] g) {
		Tile[][] t = new Tile[10][8];
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 8; c++)
				t[r][c] = new Tile(r, c, g[r][c]);
		BubbleApplication.origin_tiles = t;
	}

	// Bottom rows of the board, top ones empty: "12" puts colours 1 and 2 in columns 0 and 1
	static void board(String... bottom) {
		int[][] g = new int[10][8];
		// String i fills row 10 - bottom.length + i digit by digit; board("12", "12") puts colours
		// 1 and 2 in columns 0 and 1 of rows 8 and 9, with every other cell 0.
		for (int i = 0; i < bottom.length; i++)
			for (int c = 0; c < bottom[i].length(); c++)
				g[10 - bottom.length + i][c] = bottom[i].charAt(c) - '0';
		set(g);
	}

	// A full board with no group but the pair 3-3 at the top of column 0
	static void checker() {
		int[][] g = new int[10][8];
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 8; c++)
				g[r][c] = 1 + (r + c) % 2;
		// Cells (0,0) and (1,0) become 3, the only equal neighbours, so tapCell(1, 0) clears this
		// one group for a score of 2.
		g[0][0] = g[1][0] = 3;
		set(g);
	}

	static String row(int r) {
		StringBuilder s = new StringBuilder();
		for (Tile t : BubbleApplication.origin_tiles[r])
			s.append(t.color);
		return s.toString();
	}

	@Test
	public void loadingThenMenuAfterFiveSecondsAndBackFinishes() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(R.id.layout_loading));
		assertNull(v(R.id.btn_classic));
		idle(5000);
		assertFalse(shown(R.id.layout_loading));
		assertTrue(shown(R.id.btn_classic) && shown(R.id.btn_high_score) && shown(R.id.btn_sound_status));
		assertFalse(shown(R.id.btn_continuious));
		back();
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachModeToGameOverShowsScoreAndBestBeatenOnly() {
		start(null);
		GamePreference prefs = new GamePreference(a);
		// Classic's best of 100 stays above the coming score of 2, while push column's 1 and the
		// tap-limit best, not set here, are beaten; hence best = {100, 2, 2}.
		prefs.setHighScore(100);
		prefs.setPushColumnHighscore(1);
		int[] buttons = {R.id.btn_classic, R.id.btn_time_limit, R.id.btn_push_column};
		int[] best = {100, 2, 2};
		for (int mode = 0; mode < 3; mode++) {
			press(buttons[mode]);
			assertEquals(mode, BubbleApplication.game_mode);
			assertTrue(game().isShown());
			checker();
			// Tap-limit mode refills emptied cells, so clearing the pair need not end it; one tap
			// left makes this tap the last.
			if (mode == 1)
				BubbleApplication.stepsLeft = 1;
			Object ad = a.adManager.mInterstitialAd;
			tapCell(1, 0);
			assertTrue(BubbleApplication.isGameOver);
			assertFalse(BubbleApplication.canContinue);
			idle(2000);
			// the interstitial was shown, so a new one was loaded
			assertNotSame(ad, a.adManager.mInterstitialAd);
			assertEquals("Your score is:  2", text(R.id.dialog_score));
			assertEquals("Your best score is:  " + best[mode], text(R.id.dialog_high_score));
			// Classic and tap-limit are left by back for the next mode; push column is not, so its
			// play-again button stays shown after the loop.
			if (mode < 2)
				back();
			assertEquals(mode == 2, shown(R.id.btn_play_again));
		}
		assertEquals(100, prefs.getHighScore());
		assertEquals(2, prefs.getPushColumnHighscore());
		assertEquals(2, prefs.getTimeLimitHighScore());

		press(R.id.btn_play_again);
		assertEquals(2, BubbleApplication.game_mode);
		assertFalse(BubbleApplication.isGameOver);
		assertEquals(0, BubbleApplication.gameScore);
		assertTrue(game().isShown());
		assertFalse(shown(R.id.dialog_score));
	}

	@Test
	public void menuThenContinueResumesTheBoardAndBackPauses() {
		start(null);
		press(R.id.btn_classic);
		// Tapping (9,0) clears the two 1s in column 0 and the 2s close in from column 1, leaving
		// both rows "20000000" and a score of 2.
		board("12", "12");
		tapCell(9, 0);
		tapArea(BubbleApplication.menuRectf);
		assertTrue(shown(R.id.btn_continuious));
		assertFalse(game().isShown());
		press(R.id.btn_continuious);
		assertTrue(game().isShown());
		assertEquals("20000000", row(9));
		assertEquals(2, BubbleApplication.gameScore);

		back();
		assertTrue(shown(R.id.btn_classic));
		assertFalse(game().isShown());
		// After pause and resume the tap at (9,0) must leave the board as it was; a tap the game
		// acted on would clear the two 2s in column 0.
		controller.pause().resume();
		tapCell(9, 0);
		assertEquals("20000000", row(9));
	}

	@Test
	public void highScoreScreenAndBack() {
		start(null);
		GamePreference prefs = new GamePreference(a);
		prefs.setHighScore(120);
		prefs.setTimeLimitHighScore(30);
		prefs.setPushColumnHighscore(7);
		int menuViews = ((ViewGroup) v(R.id.layout_main)).getChildCount();
		press(R.id.btn_high_score);
		assertEquals("Classic : 120", text(R.id.highscore_classic));
		assertEquals("Tap limit : 30", text(R.id.highscore_time_limit));
		assertEquals("Push column : 7", text(R.id.highscore_push_column));
		// A real on-screen tap, not press, so whichever view lies on top at that point receives
		// it.
		tapOnScreen(R.id.btn_back_inset);
		assertTrue(shown(R.id.btn_classic));
		assertNull(v(R.id.highscore_classic));
		// main_ui lies in the menu once, so its Classic button takes the tap
		assertEquals(menuViews, ((ViewGroup) v(R.id.layout_main)).getChildCount());
		tapOnScreen(R.id.btn_classic);
		assertEquals(0, BubbleApplication.game_mode);
		assertTrue(game().isShown());
		back();
		press(R.id.btn_high_score);
		back();
		assertTrue(shown(R.id.btn_classic));
	}

	@Test
	public void submitScoreThenLeaderboard() {
		start(null);
		press(R.id.btn_high_score);
		// No best is stored in any mode, so every submitted score is 0 and the stub answers
		// onFailed.
		press(R.id.highscore_submit_score);
		assertTrue(ShadowDialog.getShownDialogs().contains(a.submitProgressDialog));
		assertFalse(a.submitProgressDialog.isShowing());
		assertEquals("submit score failed", ShadowToast.getTextOfLatestToast());

		new GamePreference(a).setTimeLimitHighScore(30);
		press(R.id.highscore_submit_score);
		idle(10);
		assertEquals("submit score success", ShadowToast.getTextOfLatestToast());
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(board.isShowing());
		// The stub keeps scores in a static map for the whole JVM, so earlier tests' submissions
		// may be listed too; contains tolerates that.
		assertTrue(shadowOf(board).getMessage().toString().contains("Board 2: 30"));

		board.dismiss();
		back();
		press(R.id.btn_leader_board);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(board, ShadowDialog.getLatestDialog());
	}

	@Test
	public void soundSwitchIsKeptAcrossStarts() {
		start(null);
		assertTrue(new GamePreference(a).isSoundOn());
		press(R.id.btn_sound_status);
		assertFalse(new GamePreference(a).isSoundOn());
		assertEquals(R.drawable.button_sound_disabled, shadowOf(v(R.id.btn_sound_status).getBackground()).getCreatedFromResId());
		start(null);
		assertEquals(R.drawable.button_sound_disabled, shadowOf(v(R.id.btn_sound_status).getBackground()).getCreatedFromResId());
		press(R.id.btn_sound_status);
		assertTrue(new GamePreference(a).isSoundOn());
	}

	@Test
	public void hostResourcesFromTheIntent() {
		Intent intent = new Intent().putExtra("hostResources", true)
				.putExtra("hostResourcePath", new File("target/mazuhd-resources.ap_").getAbsolutePath());
		start(intent);
		assertNotSame(a.getAssets(), a.getResources().getAssets());
		assertTrue(a.getLayoutIdByName("main") != 0);
		assertTrue(shown(R.id.btn_classic));
	}

	@Test
	public void groupsFallCloseScoreAndGameOver() {
		start(null);
		press(R.id.btn_classic);
		board("20000000",
			  "11000000",
			  "13442000");
		// (9,1) is a lone 3, so the tap clears nothing and undo leaves the board and score as they
		// were.
		tapCell(9, 1);
		tapArea(BubbleApplication.undoRectf);
		assertEquals("13442000", row(9));
		assertEquals(0, BubbleApplication.gameScore);

		for (int i = 0; i < 2; i++) {
			// The three 1s at (8,0), (8,1) and (9,0) score 6 and the 2 above falls to (9,0); the
			// second pass repeats this after undo restored the board.
			tapCell(8, 1);
			assertEquals(6, BubbleApplication.gameScore);
			assertEquals("00000000", row(8));
			assertEquals("23442000", row(9));
			if (i == 0) {
				tapArea(BubbleApplication.undoRectf);
				assertEquals("11000000", row(8));
				assertEquals(0, BubbleApplication.gameScore);
			}
		}
		assertFalse(BubbleApplication.isGameOver);
		// The two 4s score 2 more and the columns close to "23200000", where no neighbours match,
		// ending the game.
		tapCell(9, 2);
		assertEquals("23200000", row(9));
		assertEquals(8, BubbleApplication.gameScore);
		assertTrue(BubbleApplication.isGameOver);
		tapArea(BubbleApplication.undoRectf);
		assertEquals("23200000", row(9));
	}

	/**
	 * Native graphics mode makes draw() paint real pixels for the getPixel checks.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void touchLightsTheGroupAndShownScoreCountsUp() {
		start(null);
		press(R.id.btn_classic);
		board("11010000");
		touch(game(), MotionEvent.ACTION_DOWN, BubbleApplication.rects[9][0].exactCenterX(), BubbleApplication.rects[9][0].exactCenterY());
		Bitmap bmp = Bitmap.createBitmap(game().getWidth(), game().getHeight(), Bitmap.Config.ARGB_8888);
		game().draw(new Canvas(bmp));
		Rect lit = BubbleApplication.rects[9][1], lone = BubbleApplication.rects[9][3];
		// (9,1) is in the touched pair and must show the highlight colour; (9,3), a 1 cut off by
		// an empty cell, must not.
		assertEquals(Color.rgb(150, 185, 255), bmp.getPixel(lit.centerX(), lit.centerY()));
		assertNotEquals(Color.rgb(150, 185, 255), bmp.getPixel(lone.centerX(), lone.centerY()));
		// UP lands on (9,1), not the DOWN cell, but in the same group; the pair clears and the
		// lone 1 closes into column 0.
		touch(game(), MotionEvent.ACTION_UP, lit.centerX(), lit.centerY());
		assertEquals("10000000", row(9));
		// The shown score trails the real one and moves only as the view draws; three draws take
		// it from 0 to 2.
		assertEquals(0, BubbleApplication.showingScore);
		for (int i = 0; i < 3; i++)
			game().draw(new Canvas(bmp));
		assertEquals(2, BubbleApplication.showingScore);
	}

	@Test
	public void tapLimitRefillsAndPushColumnPushesNewColumns() {
		start(null);
		press(R.id.btn_time_limit);
		board("11022000");
		tapCell(9, 0);
		assertEquals(49, BubbleApplication.stepsLeft);
		for (int r = 0; r < 10; r++)
			assertFalse(row(r).contains("0"));
		// Emptied cells refill in place: the 2s stay in columns 3 and 4 instead of closing in.
		assertEquals("22", row(9).substring(3, 5));

		back();
		press(R.id.btn_push_column);
		// Tapping (9,0) clears column 0's two 1s; the 2 and 3 close into columns 0 and 1, and new
		// columns fill every cell of columns 2 to 7.
		board("1", "123");
		tapCell(9, 0);
		assertEquals("00", row(8).substring(0, 2));
		assertTrue(row(9).startsWith("23"));
		for (int r = 0; r < 10; r++)
			assertFalse(row(r).substring(2).contains("0"));
		assertFalse(BubbleApplication.isGameOver);
	}
}
