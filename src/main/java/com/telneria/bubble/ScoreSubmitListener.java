/*
 * Receives the result of a submit started by MainActivity.onSubmitScore, closes the progress
 * dialog, and reports the outcome in a toast.
 */
package com.telneria.bubble;

import android.widget.Toast;

import com.doodlemobile.gamecenter.ScoreSubmit;

class ScoreSubmitListener implements ScoreSubmit.onSubmitScoreListener {
	
	final MainActivity activity;
	ScoreSubmitListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFailed(int code) {
		if (activity.submitProgressDialog.isShowing())
			activity.submitProgressDialog.dismiss();
		Toast.makeText(activity, "submit score failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess() {
		// The leaderboard opens only if the dialog was still showing, so a submit the user
		// cancelled shows only the toast.
		if (activity.submitProgressDialog.isShowing()){
			activity.submitProgressDialog.dismiss();
			activity.showLeaderBoard();
		}
		Toast.makeText(activity, "submit score success", Toast.LENGTH_SHORT).show();
	}
	
};
