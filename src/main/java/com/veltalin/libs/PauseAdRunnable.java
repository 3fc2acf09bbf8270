/*
 * Runs AdManager.countPauseAd for the captured activity so the count can be scheduled as a
 * Runnable.
 */
package com.veltalin.libs;

import android.app.Activity;

class PauseAdRunnable implements Runnable {

    private final Activity activity;

    PauseAdRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countPauseAd(activity);
    }

}
