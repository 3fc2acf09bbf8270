package com.veltalin.libs.ads;

import org.json.JSONObject;

/**
 * An activity that reloads its ads when the online parameters change.
 */
public interface AdUpdateListener {
	void onAdUpdate(JSONObject data);
}
