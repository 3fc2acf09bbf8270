package com.veltalin.libs;

import android.app.Activity;

/**
 * Deferred call to AdManager.countPauseAd with the captured activity.
 */
class SecondActionRunnable implements Runnable {

    private final Activity activity;

    SecondActionRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countPauseAd(activity);
    }

}
