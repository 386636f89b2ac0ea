// Stand-in for the leaderboard service: it keeps the best score submitted
// for each board in this process and shows them in a dialog, without any network.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class ScoreSubmit {

	public interface onSubmitScoreListener {
		void onFailed(int code);

		void onSuccess();
	}

	// board number (index in the submitted array) -> best score kept
	private static final Map<Integer, Integer> kept = new TreeMap<Integer, Integer>();

	/**
	 * Keeps scores[i] as board i's score when it beats the one kept, then answers on the main
	 * thread: onFailed(-1) when no score is above 0, else onSuccess.
	 */
	public static void submitScores(int[] scores, final onSubmitScoreListener listener) {
		boolean any = false;
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] <= 0)
				continue;
			any = true;
			Integer best = kept.get(i);
			if (best == null || best < scores[i])
				kept.put(i, scores[i]);
		}
		final boolean ok = any;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok)
					listener.onSuccess();
				else
					listener.onFailed(-1);
			}
		});
	}

	public static void showLeaderBoard(Activity activity) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : kept.entrySet())
			text.append("Board ").append(e.getKey() + 1).append(": ").append(e.getValue()).append('\n');
		new AlertDialog.Builder(activity)
				.setTitle("Leaderboard")
				.setMessage(text.length() == 0 ? "No scores yet" : text.toString().trim())
				.setPositiveButton("OK", null)
				.show();
	}
}
