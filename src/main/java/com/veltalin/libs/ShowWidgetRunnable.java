/*
 * Each run creates a fresh PopupDialog for the stored activity and AdWidget and shows it, so
 * running the same instance twice shows two dialogs.
 */
package com.veltalin.libs;

import android.app.Activity;

import com.veltalin.libs.widget.AdWidget;
import com.veltalin.libs.widget.PopupDialog;

class ShowWidgetRunnable implements Runnable {

    private final Activity activity;
    private final AdWidget widget;

    ShowWidgetRunnable(final Activity activity, final AdWidget widget) {
        this.activity = activity;
        this.widget = widget;
    }

    @Override
    public void run() {
        new PopupDialog(activity, widget).show();
    }

}
