/*
 * Parses online parameter values, reads device state (network, orientation, location) and keeps
 * per-package promo outcome counts in app_cache.properties in the files dir. recordApp reads that
 * file through loadAppCache, raises one counter and rewrites the file, using splitValue and
 * parseValue to turn the stored text back into numbers.
 */
package com.veltalin.libs.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltalin.libs.AdConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers of the ad library. Online parameter values are JSON objects; the parsers return the
 * default for bad input and a mutable empty map for nothing.
 */
public class AdUtils {
	public static final String APP_CACHE_FILE = "app_cache.properties";

	/**
	 * Each value becomes its string form, so a nested object comes back as its JSON text, e.g.
	 * {"c":2}. Null, empty, non-JSON text or an array leaves the map empty.
	 */
	public static Map<String, String> parseMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.optString(key));
			}
		} catch (Exception ignored) {
		}
		return map;
	}

	public static int parseValue(String value, int defValue) {
		try {
			// A null value throws inside the try, so it also yields defValue.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static float parseValue(String value, float defValue) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean parseValue(String value, boolean defValue) {
		if (value == null)
			return defValue;
		value = value.trim();
		if (value.equalsIgnoreCase("true") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equals("0"))
			return false;
		return defValue;
	}

	public static String parseValue(String value, String defValue) {
		return value == null || value.trim().length() == 0 ? defValue : value.trim();
	}

	// null for nothing to split; trim also drops the empty parts
	public static String[] splitValue(String value, String separator, boolean trim) {
		if (value == null || value.length() == 0)
			return null;
		List<String> parts = new ArrayList<String>();
		// The separator is a regular expression, and String.split drops trailing empty parts. E.g.
		// " a, ,b " gives [a, b] with trim and [" a", " ", "b "] without it.
		for (String part : value.split(separator)) {
			if (trim)
				part = part.trim();
			if (!trim || part.length() > 0)
				parts.add(part);
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isPortrait(Activity activity) {
		// Every orientation other than landscape, including an undefined one, counts as portrait.
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	// the newest last known location of any provider, or null
	public static Location getLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked. An exception ends the search and returns what was
			// found up to then.
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime()))
					best = loc;
			}
		} catch (Exception ignored) {
		}
		return best;
	}

	// scale of the cross-promo show limits: the number of launch intervals begun
	public static int getMultiplier() {
		// E.g. launchInterval 5 and startCount 12 give 12 / 5 + 1 = 3; an interval of 0 or less
		// gives 1.
		return AdConfig.launchInterval <= 0 ? 1 : AdConfig.startCount / AdConfig.launchInterval + 1;
	}

	/**
	 * Per package "yes,no,other": how often its promo was taken, refused or closed otherwise.
	 */
	public static Properties loadAppCache(Context context) {
		Properties props = new Properties();
		File file = new File(context.getFilesDir(), APP_CACHE_FILE);
		// A missing or unreadable file yields an empty Properties.
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (Exception ignored) {
			} finally {
				IoUtils.closeQuietly(in);
			}
		}
		return props;
	}

	// index 0 yes, 1 no, 2 other
	public static void recordApp(Context context, String packageName, int index) {
		Properties props = loadAppCache(context);
		int[] counts = new int[3];
		// A missing entry leaves the counts at 0,0,0. E.g. a stored "1,0,2" with index 1 is
		// written back as "1,1,2". An index outside 0 to 2 throws.
		String[] values = splitValue(props.getProperty(packageName), ",", true);
		for (int i = 0; values != null && i < values.length && i < 3; i++)
			counts[i] = parseValue(values[i], 0);
		counts[index]++;
		props.setProperty(packageName, counts[0] + "," + counts[1] + "," + counts[2]);
		FileOutputStream out = null;
		try {
			// The whole file is rewritten on each call, and write errors are ignored, so a failed
			// write loses this count.
			out = new FileOutputStream(new File(context.getFilesDir(), APP_CACHE_FILE));
			props.store(out, null);
		} catch (Exception ignored) {
		} finally {
			IoUtils.closeQuietly(out);
		}
	}
}
