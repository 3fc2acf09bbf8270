package com.veltalin.libs.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which URLs may still be downloaded: http(s) ones whose download has not failed before.
 */
public class FunctionService {
	private static final Set<String> failed = Collections.synchronizedSet(new HashSet<String>());

	public static boolean isUsable(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://")) && !failed.contains(url);
	}

	static void markFailed(String url) {
		failed.add(url);
	}
}
