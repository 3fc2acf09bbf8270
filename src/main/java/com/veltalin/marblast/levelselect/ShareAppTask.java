/*
 * Runnable that the main menu posts to the Android UI thread for its share icon; it calls
 * AdManager.shareGame with the Activity.
 */
package com.veltalin.marblast.levelselect;

import android.app.Activity;

import com.veltalin.libs.AdManager;
import com.veltalin.marblast.GameUtils;

class ShareAppTask implements Runnable {
	final MainMenuScreen menuScreen;
	
	ShareAppTask(MainMenuScreen menuScreen) {
		this.menuScreen = menuScreen;
	}
	
	@Override
	public void run() {
		AdManager.shareGame((Activity) GameUtils.appContext);
	}
}
