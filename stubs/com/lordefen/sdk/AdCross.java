// Stand-in for the SDK's cross-promotion ad client (AdCross): serves no ads; the strip shows one plain "Ad" placeholder.
package com.lordefen.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.List;

public class AdCross {
	private static AdCross instance;
	private RelativeLayout strip;
	private long showTime;

	public static synchronized AdCross getInstance() {
		if (instance == null) {
			instance = new AdCross();
		}
		return instance;
	}

	public static AdCross getInstance(Context context, RelativeLayout strip) {
		AdCross ad = getInstance();
		ad.strip = strip;
		if (strip.getChildCount() == 0) {
			TextView tv = new TextView(context);
			tv.setText("Ad");
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(0xFF607D8B);
			strip.addView(tv, new RelativeLayout.LayoutParams(-1, -1));
		}
		return ad;
	}

	public long getShowTime() {
		return showTime;
	}

	public void showInter() {
		showTime = System.currentTimeMillis();
	}

	public static synchronized void release() {
		instance = null;
	}

	/** No ad list is served. */
	public Result getResult() {
		return null;
	}

	public static String getMd5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface Result {
		List<Entry> getTableList();
	}

	public interface Entry {
		String getIcon();

		String getLink();
	}
}
