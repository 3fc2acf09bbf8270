/*
 * Opens the store details page for this app's own package. When AdSession's install status parses
 * to InstallStatus.ACTIVE, the intent is pinned to the launch component of
 * ApplicationListener.playStorePackage. Any exception is swallowed and nothing opens; this
 * includes an unknown status name, which makes valueOf throw IllegalArgumentException.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veltalin.libs.util.InstallStatus;

class OpenStoreRunnable implements Runnable {

    private final Activity activity;

    OpenStoreRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            InstallStatus installStatus = InstallStatus.valueOf(AdSession.getInstallStatus());
            if (InstallStatus.ACTIVE == installStatus) {
                storeIntent.setComponent(activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage).getComponent());
            }
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(storeIntent);
        } catch (Exception e) {
        }
    }

}
