/*
 * Shows an exit prompt and is its own click listener. Either button dismisses it, and only the
 * positive Exit button then calls the widget's onExit.
 */
package com.veltalin.libs.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The exit dialog: exit calls the widget's onExit, cancel only closes it.
 */
public class PopupDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final AdWidget widget;

	public PopupDialog(Activity activity, AdWidget widget) {
		super(activity);
		this.widget = widget;
		setMessage("Do you want to exit?");
		setButton(BUTTON_POSITIVE, "Exit", this);
		setButton(BUTTON_NEGATIVE, "Cancel", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
		if (which == BUTTON_POSITIVE)
			widget.onExit();
	}
}
