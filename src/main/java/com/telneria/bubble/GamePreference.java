/*
 * Wraps one private preferences file, "bubble_game", with a getter and setter for each value. Each
 * setter writes with apply(), so the new value can be read at once and is saved to disk in the
 * background. A mode whose best score was never stored reads 0.
 */
package com.telneria.bubble;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sound switch (on by default) and the best score of each mode, kept in SharedPreferences.
 */
public class GamePreference {

	private final SharedPreferences prefs;

	public GamePreference(Context context){
		// Every instance built from the same context reads and writes the same file, so a setting
		// saved here is seen by all of them.
		prefs = context.getSharedPreferences("bubble_game", Context.MODE_PRIVATE);
	}

	public boolean isSoundOn(){
		return prefs.getBoolean("sound_on", true);
	}

	public void setSoundOn(boolean on){
		prefs.edit().putBoolean("sound_on", on).apply();
	}

	public int getHighScore(){
		return prefs.getInt("high_score", 0);
	}

	public void setHighScore(int score){
		prefs.edit().putInt("high_score", score).apply();
	}

	public int getTimeLimitHighScore(){
		return prefs.getInt("time_limit_high_score", 0);
	}

	public void setTimeLimitHighScore(int score){
		prefs.edit().putInt("time_limit_high_score", score).apply();
	}

	public int getPushColumnHighscore(){
		return prefs.getInt("push_column_high_score", 0);
	}

	public void setPushColumnHighscore(int score){
		prefs.edit().putInt("push_column_high_score", score).apply();
	}
}
