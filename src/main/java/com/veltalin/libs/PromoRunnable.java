package com.veltalin.libs;

import android.app.Activity;

/**
 * Deferred call that opens the more-apps page for the captured activity.
 */
class PromoRunnable implements Runnable {

    private final Activity activity;

    PromoRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.openMoreApps(activity);
    }

}
