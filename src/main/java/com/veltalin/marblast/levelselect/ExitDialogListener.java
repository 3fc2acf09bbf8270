/*
 * Ad widget callback from the main menu; when the widget reports an exit, the process ends with
 * status zero.
 */
package com.veltalin.marblast.levelselect;

import com.veltalin.libs.widget.AdWidget;

class ExitDialogListener implements AdWidget {
	final MainMenuScreen menuScreen;
	
	ExitDialogListener(MainMenuScreen menuScreen) {
		this.menuScreen = menuScreen;
	}
	
	@Override
	public void onExit() {
		System.exit(0);
	}
}
