package com.veltalin.libs.core;

import android.app.Activity;

import com.veltalin.libs.ApplicationListener;

/**
 * Starts the ad library's background work once the launcher activity exists.
 */
public class AdServiceHelper {
	private final ApplicationListener app;

	public AdServiceHelper(ApplicationListener app) {
		this.app = app;
	}

	public void start(Activity activity) {
		app.getAdManager().start();
	}
}
