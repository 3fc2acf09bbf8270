package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for Google Play services' availability check: 0 when its package is installed. */
public final class GooglePlayServicesUtil {
    public static final int SERVICE_MISSING = 1;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
