package com.veltalin.libs.util;

import android.util.Log;

/**
 * Debug log of the ad library, written to android.util.Log only while enabled.
 */
public class Logger {
	public static final String TAG = "Ads";
	public static boolean enabled = false;

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}
}
