package com.veltalin.libs;

import android.app.Activity;

/**
 * Deferred call to AdManager.countSuccessAd with the captured activity.
 */
class FirstActionRunnable implements Runnable {

    private final Activity activity;

    FirstActionRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countSuccessAd(activity);
    }

}
