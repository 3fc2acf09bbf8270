/*
 * Wraps AdManager.countFailAd for the stored activity so the call can be queued as a Runnable.
 */
package com.veltalin.libs;

import android.app.Activity;

class FailAdRunnable implements Runnable {

    private final Activity activity;

    FailAdRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countFailAd(activity);
    }

}
