package com.veltalin.libs;

import com.umeng.analytics.OnlineConfigureListener;

import org.json.JSONObject;

/**
 * Hands new online parameters to the application, which applies them and tells the open
 * activities.
 */
class OnlineConfigCallback implements OnlineConfigureListener {
	final ApplicationListener app;

	OnlineConfigCallback(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onDataReceived(JSONObject data) {
		app.applyOnlineConfig(data);
	}
}
