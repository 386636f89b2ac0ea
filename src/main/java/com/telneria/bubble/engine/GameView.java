/*
 * This view holds the game rules as well as the drawing, and keeps no board of its own: it reads
 * and replaces BubbleApplication's shared static fields for the tiles, cell rectangles, score,
 * taps left and undo stacks. onSizeChanged must run before anything is drawn or touched, since it
 * lays out the cells and header areas and scales the textures. A touch down lights a group through
 * group(), and the matching release calls remove(), which saves an undo step, scores, drops
 * bubbles, closes or refills columns by mode and checks for game over. setupGame starts a fresh
 * board, and pauseGame and continueGame turn input off and on.
 */
package com.telneria.bubble.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.telneria.bubble.BubbleApplication;
import com.telneria.bubble.GamePreference;
import com.telneria.bubble.MainActivity;
import com.telneria.bubble.engine.model.Tile;
import com.telneria.bubble.resources.SoundManager;
import com.telneria.bubble.resources.Textures;

import java.util.ArrayDeque;
import java.util.Random;

/**
 * The playing field. The board is BubbleApplication.origin_tiles (row 0 at the top, colours 1 to
 * 4, 0 empty): touching a bubble lights its group, releasing on a group of two or more removes it.
 * Above the board: menu and undo areas, the mode's word, the score and, in mode 1, the taps left.
 */
public class GameView extends View {

	/**
	 * Every array here, and the shared tiles and rects, is ROWS by COLS with row 0 at the top.
	 */
	private static final int ROWS = 10;
	private static final int COLS = 8;

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SoundManager soundManager;
	/**
	 * Must be set with setActivity before play, since releasing on the menu and reaching game over
	 * both call it directly.
	 */
	private MainActivity activity;
	private boolean soundOn;
	/**
	 * While paused, every touch is consumed and ignored.
	 */
	private boolean paused;
	// The group under the finger, null when nothing is lit
	private boolean[][] lit;
	/**
	 * Size of the lit group; only groups of two or more are removed on release.
	 */
	private int litCount;
	// The menu or undo area touched down, null otherwise
	private RectF pressed;

	public GameView(Context context) {
		super(context);
		soundManager = new SoundManager(context);
		// The sound setting is read once here; later changes arrive through setSoundOn.
		soundOn = new GamePreference(context).isSoundOn();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Resets every shared counter and both undo stacks for the given mode, then fills the whole
	 * board with random colours from column 0. stepsLeft starts at MAX_STEP in every mode, but
	 * only MODEL_TIME_LIMIT counts it down.
	 */
	public void setupGame(int mode) {
		BubbleApplication.game_mode = mode;
		BubbleApplication.gameScore = 0;
		BubbleApplication.showingScore = 0;
		BubbleApplication.stepsLeft = BubbleApplication.MAX_STEP;
		BubbleApplication.isGameOver = false;
		BubbleApplication.history.clear();
		BubbleApplication.scoreRecord.clear();
		int[][] g = new int[ROWS][COLS];
		fill(g, 0);
		setGrid(g);
		continueGame();
	}

	/**
	 * Drops any half-finished highlight, accepts input again and asks for a redraw.
	 */
	public void continueGame() {
		paused = false;
		lit = null;
		invalidate();
	}

	public void pauseGame() {
		paused = true;
		// There is no invalidate here, so the highlight disappears on the next redraw.
		lit = null;
	}

	public void setSoundOn(boolean on) {
		soundOn = on;
	}

	/**
	 * Sound indexes used in this view: 0 when a group lights, 1 on removal, 2 on undo, 3 on menu
	 * and 4 at game over.
	 */
	private void play(int sound) {
		if (soundOn)
			soundManager.playSound(sound);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The cell size is the largest square that lets COLS cells fit the width and ROWS cells
		// fit four fifths of the height; for example, 720x1280 gives min(90, 1024/10 = 102) = 90.
		int tile = Math.min(w / COLS, h * 4 / 5 / ROWS);
		// A size of zero keeps the earlier layout, or none at all; while rects is null, onDraw and
		// onTouchEvent return early.
		if (tile <= 0)
			return;
		// The board is centred horizontally and sits on the bottom edge; at 720x1280 with 90-pixel
		// cells, left is 0 and top is 1280 - 900 = 380.
		int left = (w - tile * COLS) / 2;
		int top = h - tile * ROWS;
		Rect[][] rects = new Rect[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				rects[r][c] = new Rect(left + c * tile, top + r * tile, left + (c + 1) * tile, top + (r + 1) * tile);
		BubbleApplication.rects = rects;
		BubbleApplication.origin_clipRect = new RectF(left, top, left + tile * COLS, h);

		// Header: menu, mode word and undo on the first line, score and taps left on the second
		float bar = top / 2f;
		// The space above the board is split into two bars of top/2 each, 190 pixels when top is
		// 380; menu takes the left quarter of the first bar and undo the right quarter.
		BubbleApplication.menuRectf = new RectF(0, 0, w / 4f, bar);
		BubbleApplication.undoRectf = new RectF(w * 3 / 4f, 0, w, bar);
		paint.setTextSize(bar / 2);

		// Bubbles are scaled to exactly one cell; score digits are scaled to 80% of a bar's height
		// and mode words to 60%, with the same factor on both axes.
		Textures.scaledBubbleResources(tile, tile);
		Textures.scaleBubbleLightResources(tile, tile);
		float s = bar * 0.8f / Textures.scores[0].getHeight();
		Textures.scaleScoreNumberResources(s, s);
		s = bar * 0.6f / Textures.word_classic.getHeight();
		Textures.scaleWordResources(s, s);

		BubbleApplication.modelTextX = w / 2f;
		// The score starts at the board's left edge and the taps left end at its right edge, both
		// centred vertically in the second bar.
		BubbleApplication.scoreTextX = left;
		BubbleApplication.scoreTextY = bar + (bar - Textures.scores[0].getHeight()) / 2;
		BubbleApplication.tapmaxValueX = left + tile * COLS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF1E1E46);
		Tile[][] tiles = BubbleApplication.origin_tiles;
		// Only the background is drawn until setupGame has made the tiles and onSizeChanged has
		// made the rects.
		if (tiles == null || BubbleApplication.rects == null)
			return;
		// Empty cells (colour 0) are skipped, and lit cells use the light bitmap of their own
		// colour.
		for (Tile[] row : tiles)
			for (Tile t : row)
				if (t.color > 0)
					canvas.drawBitmap(lit != null && lit[t.row][t.col] ? Textures.getBubbleLightBitmap(t.color)
							: Textures.getBubbleBitmap(t.color), null, BubbleApplication.rects[t.row][t.col], null);

		RectF menu = BubbleApplication.menuRectf, undo = BubbleApplication.undoRectf;
		float dy = paint.getTextSize() / 3;
		canvas.drawText("MENU", menu.centerX(), menu.centerY() + dy, paint);
		canvas.drawText("UNDO", undo.centerX(), undo.centerY() + dy, paint);
		// The mode word is tap max for MODEL_TIME_LIMIT, push column for MODEL_PUSH_COLUMN and
		// classic for any other mode, centred in the first bar.
		int mode = BubbleApplication.game_mode;
		Bitmap word = mode == BubbleApplication.MODEL_TIME_LIMIT ? Textures.word_tap_max
				: mode == BubbleApplication.MODEL_PUSH_COLUMN ? Textures.word_push_column : Textures.word_classic;
		canvas.drawBitmap(word, BubbleApplication.modelTextX - word.getWidth() / 2f, (menu.bottom - word.getHeight()) / 2, null);

		// The shown score counts up to the real one, one step per frame
		int diff = BubbleApplication.gameScore - BubbleApplication.showingScore;
		if (diff > 0) {
			// Each frame adds a quarter of the gap, at least 1, and invalidate asks for another
			// frame until the two scores meet; counting from 0 to 100 shows 25, 43, 57, 67, and so
			// on.
			BubbleApplication.showingScore += Math.max(1, diff / 4);
			invalidate();
		}
		drawNumber(canvas, BubbleApplication.showingScore, BubbleApplication.scoreTextX, false);
		if (mode == BubbleApplication.MODEL_TIME_LIMIT)
			drawNumber(canvas, BubbleApplication.stepsLeft, BubbleApplication.tapmaxValueX, true);
	}

	/**
	 * Each character picks the digit bitmap at index char - '0', so n must be zero or more, and
	 * every digit is as wide as the 0 bitmap. Right alignment moves the start left by the full
	 * width; for example, three digits 40 pixels wide start 120 pixels left of x.
	 */
	private void drawNumber(Canvas canvas, int n, float x, boolean alignRight) {
		String s = String.valueOf(n);
		int w = Textures.scores[0].getWidth();
		if (alignRight)
			x -= s.length() * w;
		for (int i = 0; i < s.length(); i++, x += w)
			canvas.drawBitmap(Textures.scores[s.charAt(i) - '0'], x, BubbleApplication.scoreTextY, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch returns true, even an ignored one, so the view keeps receiving the rest of
		// the gesture.
		if (paused || BubbleApplication.isGameOver || BubbleApplication.rects == null)
			return true;
		float x = event.getX(), y = event.getY();
		RectF menu = BubbleApplication.menuRectf, undo = BubbleApplication.undoRectf;
		// Null when the finger is outside the board, for example in the header.
		int[] cell = cellAt(x, y);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers which header area the finger went down in; that area counts as pressed
				// only if the finger also lifts inside it.
				pressed = menu.contains(x, y) ? menu : undo.contains(x, y) ? undo : null;
				// The group is found on a copy of the board's colours, and any earlier highlight
				// is dropped first.
				int[][] g = grid();
				lit = null;
				if (cell != null && g[cell[0]][cell[1]] > 0) {
					lit = new boolean[ROWS][COLS];
					litCount = group(g, cell[0], cell[1], lit);
					play(0);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing on the menu marks the game as one that can be continued before the
				// main screen is shown.
				if (pressed == menu && menu.contains(x, y)) {
					BubbleApplication.canContinue = true;
					play(3);
					activity.showMainUi();
				} else if (pressed == undo && undo.contains(x, y)) {
					undo();
				} else if (lit != null && cell != null && lit[cell[0]][cell[1]] && litCount >= 2) {
					remove(lit, litCount);
				}
				// fall through: the touch is over
			case MotionEvent.ACTION_CANCEL:
				lit = null;
				pressed = null;
				break;
		}
		// Redraws after every event, moves included.
		invalidate();
		return true;
	}

	/**
	 * Searches the cell rectangles one by one, with the coordinates cut down to whole pixels.
	 */
	private int[] cellAt(float x, float y) {
		Rect[][] rects = BubbleApplication.rects;
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				if (rects[r][c].contains((int) x, (int) y))
					return new int[]{r, c};
		return null;
	}

	/**
	 * Returns a new array of the tiles' colours, so callers can change it without touching the
	 * shared board.
	 */
	private int[][] grid() {
		Tile[][] tiles = BubbleApplication.origin_tiles;
		int[][] g = new int[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				g[r][c] = tiles[r][c].color;
		return g;
	}

	/**
	 * Replaces the shared board with new Tile objects instead of changing the old ones.
	 */
	private void setGrid(int[][] g) {
		Tile[][] tiles = new Tile[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				tiles[r][c] = new Tile(r, c, g[r][c]);
		BubbleApplication.origin_tiles = tiles;
	}

	// Puts random bubbles in the empty cells of columns from..COLS-1
	private void fill(int[][] g, int from) {
		for (int r = 0; r < ROWS; r++)
			for (int c = from; c < COLS; c++)
				if (g[r][c] == 0)
					g[r][c] = 1 + random.nextInt(4);
	}

	// Marks the bubbles of the same colour joined to (r, c) and returns how many there are
	private static int group(int[][] g, int r, int c, boolean[][] mark) {
		int color = g[r][c], n = 0;
		ArrayDeque<int[]> todo = new ArrayDeque<int[]>();
		todo.add(new int[]{r, c});
		mark[r][c] = true;
		while (!todo.isEmpty()) {
			int[] p = todo.poll();
			n++;
			int[][] next = {{p[0] - 1, p[1]}, {p[0] + 1, p[1]}, {p[0], p[1] - 1}, {p[0], p[1] + 1}};
			for (int[] q : next) {
				if (q[0] >= 0 && q[0] < ROWS && q[1] >= 0 && q[1] < COLS && !mark[q[0]][q[1]] && g[q[0]][q[1]] == color) {
					mark[q[0]][q[1]] = true;
					todo.add(q);
				}
			}
		}
		return n;
	}

	/**
	 * True when any bubble matches the one below it or to its right, which covers every pair of
	 * neighbours; outside the timed mode this decides whether a move is still possible.
	 */
	private static boolean hasGroup(int[][] g) {
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				if (g[r][c] > 0 && ((r + 1 < ROWS && g[r + 1][c] == g[r][c]) || (c + 1 < COLS && g[r][c + 1] == g[r][c])))
					return true;
		return false;
	}

	private void remove(boolean[][] mark, int n) {
		int[][] g = grid();
		// A second copy goes on the undo stack, because g is changed in place below.
		BubbleApplication.history.push(grid());
		BubbleApplication.scoreRecord.push(BubbleApplication.gameScore);
		// The score grows by n*(n-1): 2 bubbles give 2, 5 give 20 and 10 give 90.
		BubbleApplication.gameScore += n * (n - 1);

		// Bubbles above fall into the emptied cells
		for (int c = 0; c < COLS; c++) {
			// k is the lowest free row. Walking up from the bottom, each remaining bubble is
			// written to row k and k moves up, which keeps the order and leaves the top empty; a
			// column holding A, marked X, B from bottom to top becomes A, B, 0.
			int k = ROWS - 1;
			for (int r = ROWS - 1; r >= 0; r--) {
				// The cell is cleared before the write, so when k equals r the bubble simply stays
				// where it is.
				int v = mark[r][c] ? 0 : g[r][c];
				g[r][c] = 0;
				if (v > 0)
					g[k--][c] = v;
			}
		}
		int mode = BubbleApplication.game_mode;
		if (mode == BubbleApplication.MODEL_TIME_LIMIT) {
			BubbleApplication.stepsLeft--;
			// The timed mode refills every empty cell at once, so the board stays full and only
			// running out of taps ends the game.
			fill(g, 0);
		} else {
			// Empty columns close to the left; in mode 2 new columns come in from the right
			int k = 0;
			// After the drop, a column is empty exactly when its bottom cell is. k is the next
			// free column; when k equals c the column is already in place and nothing moves.
			for (int c = 0; c < COLS; c++) {
				if (g[ROWS - 1][c] == 0)
					continue;
				for (int r = 0; r < ROWS && k != c; r++) {
					g[r][k] = g[r][c];
					g[r][c] = 0;
				}
				k++;
			}
			// Push column fills the free columns from k to COLS-1 with random bubbles, while
			// classic leaves them empty.
			if (mode == BubbleApplication.MODEL_PUSH_COLUMN)
				fill(g, k);
		}
		setGrid(g);
		play(1);

		// The timed mode ends when no taps are left; the other modes end when no two neighbouring
		// bubbles match.
		if (mode == BubbleApplication.MODEL_TIME_LIMIT ? BubbleApplication.stepsLeft <= 0 : !hasGroup(g)) {
			BubbleApplication.isGameOver = true;
			BubbleApplication.gameOverTime = System.currentTimeMillis();
			BubbleApplication.canContinue = false;
			play(4);
			activity.gameOver();
		}
	}

	/**
	 * Restores the board and score saved by the last removal. remove pushes to both stacks
	 * together, so they pop in step, and the shown score jumps straight to the restored value
	 * without counting.
	 */
	private void undo() {
		if (BubbleApplication.history.isEmpty())
			return;
		setGrid(BubbleApplication.history.pop());
		BubbleApplication.gameScore = BubbleApplication.scoreRecord.pop();
		BubbleApplication.showingScore = BubbleApplication.gameScore;
		play(2);
	}
}
