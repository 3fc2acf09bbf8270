package com.veltalin.libs.util;

import java.io.File;

/**
 * Downloaded files, one per URL, in one cache folder (set by AdSession).
 */
public class FileCache {
	public static File cacheDir;

	// the cache file for a URL: its last path segment behind the hash of the whole URL
	public static File toFile(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + name);
	}

	public static File getCached(File file) {
		return file.exists() ? file : null;
	}
}
