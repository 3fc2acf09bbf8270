/*
 * Lets a task be handed to any handler or thread while it still runs through the activity's
 * runOnUiThread, which executes it on the UI thread.
 */
package com.veltalin.libs;

import android.app.Activity;

class RunOnUiRunnable implements Runnable {

    private final Activity activity;
    private final Runnable task;

    RunOnUiRunnable(final Activity activity, final Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        activity.runOnUiThread(task);
    }

}
