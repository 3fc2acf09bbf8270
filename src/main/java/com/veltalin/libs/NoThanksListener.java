package com.veltalin.libs;

import android.content.DialogInterface;

/**
 * "No,thanks!" of the direct-download dialog: only closes it.
 */
class NoThanksListener implements DialogInterface.OnClickListener {
	final ApplicationListener app;

	NoThanksListener(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
