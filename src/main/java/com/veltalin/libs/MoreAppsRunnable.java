/*
 * Defers AdManager.openMoreApps for the stored activity so it can be posted or run later as a
 * Runnable.
 */
package com.veltalin.libs;

import android.app.Activity;

class MoreAppsRunnable implements Runnable {

    private final Activity activity;

    MoreAppsRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.openMoreApps(activity);
    }

}
