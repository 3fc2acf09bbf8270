package com.veltalin.libs.widget;

/**
 * What the exit dialog calls when the user chooses to leave.
 */
public interface AdWidget {
	void onExit();
}
