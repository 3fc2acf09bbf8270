package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the InMobi SDK's entry point: it only records the app id. */
public final class InMobi {
    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
        Log.d("InMobi", "initialize " + appId);
    }
}
