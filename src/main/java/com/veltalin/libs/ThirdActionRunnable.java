package com.veltalin.libs;

import android.app.Activity;

/**
 * Deferred call to AdManager.countFailAd with the captured activity.
 */
class ThirdActionRunnable implements Runnable {

    private final Activity activity;

    ThirdActionRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countFailAd(activity);
    }

}
