/*
 * Parses the config package text into a JSONObject and a list of AppInfo, one per element of the
 * "apps" array; getJson stays null until parse succeeds.
 */
package com.veltalin.libs.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the config package: one JSON object, its "apps" array holding the promoted apps with keys
 * named like AppInfo's fields.
 */
public class ConfigReader {
	private final String text;
	private JSONObject json;
	private List apps = new ArrayList();

	public ConfigReader(String text) {
		this.text = text;
	}

	public void parse() throws JSONException {
		// Text that is not a JSON object throws here, before apps is replaced, so the previous
		// list survives.
		json = new JSONObject(text);
		apps = new ArrayList();
		JSONArray array = json.optJSONArray("apps");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			AppInfo app = new AppInfo();
			app.packageName = item.getString("packageName");
			app.title = item.optString("title", app.packageName);
			app.description = item.optString("description", "");
			app.category = item.optString("category", "");
			app.iconUrl = item.optString("iconUrl", null);
			app.bannerUrl = item.optString("bannerUrl", null);
			app.marketUrl = item.optString("marketUrl", "market://details?id=" + app.packageName);
			app.downloadUrl = item.optString("downloadUrl", null);
			app.directDownload = item.optBoolean("directDownload", false);
			app.score = item.optInt("score", 0);
			app.weight = item.optDouble("weight", 1);
			apps.add(app);
		}
	}

	public JSONObject getJson() {
		return json;
	}

	public List getApps() {
		return apps;
	}
}
