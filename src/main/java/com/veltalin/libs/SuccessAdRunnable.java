/*
 * Calls AdManager.countSuccessAd with the stored activity so that recording a success can be
 * queued as a Runnable.
 */
package com.veltalin.libs;

import android.app.Activity;

class SuccessAdRunnable implements Runnable {

    private final Activity activity;

    SuccessAdRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.countSuccessAd(activity);
    }

}
