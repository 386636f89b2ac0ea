/*
 * Holds the game's shared state in static fields that the rest of the app reads and writes, and
 * resets that state when the process starts. onCreate loads the textures, restores the step budget
 * and both scores, selects no game mode, and empties the history and scoreRecord stacks.
 */
package com.telneria.bubble;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telneria.bubble.engine.model.Tile;
import com.telneria.bubble.resources.Textures;

import java.util.Stack;

public class BubbleApplication {

	public static final int MODEL_CLASSIC = 0;
	public static final int MODEL_TIME_LIMIT = 1;
	public static final int MODEL_PUSH_COLUMN = 2;
	public static final int MAX_STEP = 50;

    public static boolean canContinue = false;
	public static int showingScore = 0;
	public static int stepsLeft;
	public static int gameScore = 0;
	public static int game_mode;
	public static int game_status;
	public static boolean tileRemoved;
	public static boolean isGameOver = false;
	public static boolean isContinuing = false;
	public static long gameOverTime = 0;
	/**
	 * Save the original status of tiles in current Screen.
	 */
	public static Tile[][] origin_tiles;
    public static Stack<Integer> scoreRecord;
	public static Stack<int[][]> history;
	public static Rect[][] rects;
    public static RectF origin_clipRect;
    public static float scoreTextX;
    public static float scoreTextY;
    public static float tapmaxValueX;
    public static float modelTextX;

	//Texts
	public static RectF menuRectf;
	public static RectF undoRectf;

	public void onCreate(Context context){
		canContinue = false;
        Textures.loadBubbleResources(context);
		stepsLeft = MAX_STEP;
		gameScore = 0;
		showingScore = 0;
		// -1 matches none of the MODEL_ constants, so no mode is selected until one is set.
		game_mode = -1;
		isGameOver = false;
		// Static fields can outlive a restarted Application in the same process, so existing
		// stacks are cleared instead of being created again.
		if (history == null){
			history = new Stack<int[][]>();
		}else{
			history.clear();
		}
        if (scoreRecord == null){
            scoreRecord = new Stack<Integer>();
        }else{
            scoreRecord.clear();
        }

	}
	public void onTerminate(){
		Textures.recyleBitmaps();
	}

}
