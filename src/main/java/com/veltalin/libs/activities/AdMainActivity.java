package com.veltalin.libs.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.veltalin.libs.ApplicationListener;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.FileCache;
import com.veltalin.libs.util.IoUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Full-screen promo of one app: its image (a downloaded one from the file cache, else a bundled
 * one from the assets). A tap opens the app and counts a "yes" for it, back counts a "no", and
 * with a duration it closes by itself after that many milliseconds, or seconds when the flag is set.
 */
public class AdMainActivity extends Activity implements View.OnClickListener, Runnable {
	public static final String EXTRA_PACKAGE = "pname";
	public static final String EXTRA_IMAGE = "img";
	public static final String EXTRA_DURATION = "duration";
	public static final String EXTRA_FLAG = "flag";

	private final Handler handler = new Handler();
	private String packageName;

	public static Intent createIntent(Context context, String pname, String img, int duration) {
		return createIntent(context, pname, img, duration, false);
	}

	public static Intent createIntent(Context context, String pname, String img, int duration, boolean flag) {
		return createIntent(context, AdMainActivity.class, pname, img, duration, flag);
	}

	public static Intent createFillIntent(Context context, String pname, String img, int duration, boolean flag) {
		return createIntent(context, pname, img, duration, flag);
	}

	protected static Intent createIntent(Context context, Class<?> screen, String pname, String img, int duration, boolean flag) {
		Intent intent = new Intent(context, screen);
		intent.putExtra(EXTRA_PACKAGE, pname);
		intent.putExtra(EXTRA_IMAGE, img);
		intent.putExtra(EXTRA_DURATION, duration);
		intent.putExtra(EXTRA_FLAG, flag);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageBitmap(loadImage(getIntent().getStringExtra(EXTRA_IMAGE)));
		image.setOnClickListener(this);
		setContentView(image);
		int duration = getIntent().getIntExtra(EXTRA_DURATION, 0);
		if (duration > 0)
			handler.postDelayed(this, getIntent().getBooleanExtra(EXTRA_FLAG, false) ? duration * 1000 : duration);
	}

	private Bitmap loadImage(String img) {
		InputStream in = null;
		try {
			if (img.startsWith("http://")) {
				File cached = FileCache.getCached(FileCache.toFile(img));
				return cached == null ? null : BitmapFactory.decodeFile(cached.getPath());
			}
			in = getAssets().open(img);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	@Override
	public void onClick(View v) {
		ApplicationListener app = (ApplicationListener) getApplication();
		app.openApp(this, app.getApp(packageName, true));
		close(0);
	}

	@Override
	public void onBackPressed() {
		close(1);
	}

	// the duration is over
	@Override
	public void run() {
		close(2);
	}

	// counts how the promo ended (0 yes, 1 no, 2 other) and closes it
	private void close(int index) {
		handler.removeCallbacks(this);
		AdUtils.recordApp(this, packageName, index);
		finish();
	}
}
