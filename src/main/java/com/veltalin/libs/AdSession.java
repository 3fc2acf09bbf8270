/*
 * Keeps the ad library's cross-launch counters and flags in the "ad_session" SharedPreferences,
 * and keeps the session start time in memory. The constructor fills the static prefs and startTime
 * and points FileCache at an "ads" folder in the cache dir. Every static getter and setter
 * therefore needs one AdSession to have been built first, since prefs is null before that. Each
 * setter commits synchronously, so the value is stored when it returns.
 */
package com.veltalin.libs;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltalin.libs.util.FileCache;
import com.veltalin.libs.util.InstallStatus;

import java.io.File;

/**
 * What the ad library keeps across launches, in the "ad_session" SharedPreferences. Created once
 * by ApplicationListener.onCreate, which is also the session's start time.
 */
public class AdSession {
	private static SharedPreferences prefs;
	private static long startTime;

	public AdSession(Context context) {
		prefs = context.getSharedPreferences("ad_session", Context.MODE_PRIVATE);
		startTime = System.currentTimeMillis();
		FileCache.cacheDir = new File(context.getCacheDir(), "ads");
	}

	/**
	 * Reading and writing are two steps: the count from getLaunchCount plus one is committed, so a
	 * first launch stores 1.
	 */
	public void recordLaunch() {
		prefs.edit().putInt("launch_count", getLaunchCount() + 1).commit();
	}

	public int getLaunchCount() {
		return prefs.getInt("launch_count", 0);
	}

	public String getLocalVersion() {
		return prefs.getString("local_version", "");
	}

	public static void setLocalVersion(String version) {
		prefs.edit().putString("local_version", version).commit();
	}

	public static int getInterstitialCount() {
		return prefs.getInt("interstitial_count", 0);
	}

	public static void increaseInterstitialCount() {
		prefs.edit().putInt("interstitial_count", getInterstitialCount() + 1).commit();
	}

	public static String getChannelId() {
		return prefs.getString("channel_id", "");
	}

	public static void setChannelId(String channelId) {
		prefs.edit().putString("channel_id", channelId).commit();
	}

	public static void setInstallSource(String status) {
		prefs.edit().putString("install_status", status).commit();
	}

	/**
	 * Before any status is stored this returns the text of NONE, which InstallStatus.isAvailable
	 * and isEnabled both treat as false.
	 */
	public static String getInstallStatus() {
		return prefs.getString("install_status", InstallStatus.NONE.toString());
	}

	public static long getStartTime() {
		return startTime;
	}

	public static boolean isDebugMode() {
		return AdConfig.debug;
	}

	// true once the user has agreed to download an app directly
	public static boolean canOpenDirectly() {
		return prefs.getBoolean("open_directly", false);
	}

	public static void setOpenDirectly(boolean agreed) {
		prefs.edit().putBoolean("open_directly", agreed).commit();
	}
}
