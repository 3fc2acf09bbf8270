/*
 * Builds intents for the landscape promo screen by passing BannerActivity.class to
 * AdMainActivity's protected builder, so the extras and their handling are AdMainActivity's.
 */
package com.veltalin.libs.activities;

import android.content.Context;
import android.content.Intent;

/**
 * The promo screen locked to landscape (by the manifest).
 */
public class BannerActivity extends AdMainActivity {

	public static Intent createIntent(Context context, String pname, String img, int duration) {
		return createIntent(context, pname, img, duration, false);
	}

	public static Intent createIntent(Context context, String pname, String img, int duration, boolean flag) {
		return createIntent(context, BannerActivity.class, pname, img, duration, flag);
	}
}
