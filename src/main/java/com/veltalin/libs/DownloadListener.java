package com.veltalin.libs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes,sure!" of the direct-download dialog: opens the download and remembers the agreement, so
 * later downloads open without asking.
 */
class DownloadListener implements DialogInterface.OnClickListener {
	final ApplicationListener app;
	final String url;
	final Activity activity;

	DownloadListener(ApplicationListener app, String url, Activity activity) {
		this.app = app;
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AdSession.setOpenDirectly(true);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
