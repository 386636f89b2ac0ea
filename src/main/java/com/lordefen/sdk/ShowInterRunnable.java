/*
 * Shows an AdCross interstitial when more than 120000 ms have passed since getShowTime().
 */
package com.lordefen.sdk;

final class ShowInterRunnable implements Runnable{

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		if (time - AdCross.getInstance().getShowTime() > 2*60*1000) {
			AdCross.getInstance().showInter();
		}
	}

}
