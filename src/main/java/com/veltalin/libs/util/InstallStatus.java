package com.veltalin.libs.util;

/**
 * The store app's state on this device: NONE not installed, UNUSED installed but nothing
 * installed through it, ACTIVE apps were installed through it.
 */
public enum InstallStatus {
	NONE, ACTIVE, UNUSED;

	// the store app is there, so its component may be used
	public static boolean isAvailable(String status) {
		return ACTIVE.toString().equals(status) || UNUSED.toString().equals(status);
	}

	// the store app is in use
	public static boolean isEnabled(String status) {
		return ACTIVE.toString().equals(status);
	}
}
