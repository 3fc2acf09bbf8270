/*
 * Runnable that the main menu posts to the Android UI thread for its rate icon; it calls
 * AdManager.postLaunchAd with the Activity.
 */
package com.veltalin.marblast.levelselect;

import android.app.Activity;

import com.veltalin.libs.AdManager;
import com.veltalin.marblast.GameUtils;

class RateAppTask implements Runnable {
	final MainMenuScreen menuScreen;
	
	RateAppTask(MainMenuScreen menuScreen) {
		this.menuScreen = menuScreen;
	}
	
	@Override
	public void run() {
		AdManager.postLaunchAd((Activity) GameUtils.appContext);
	}
}
