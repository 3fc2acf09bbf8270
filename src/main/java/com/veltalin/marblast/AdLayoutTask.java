/*
 * Runnable, posted to the UI thread by MarblastActivity.onAdUpdate, that reloads the banner ad
 * into the activity's adLayout.
 */
package com.veltalin.marblast;

import com.veltalin.libs.AdManager;

class AdLayoutTask implements Runnable {
	final MarblastActivity activity;

	AdLayoutTask(MarblastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdManager.loadBannerAd(activity, activity.adLayout);
	}
}
