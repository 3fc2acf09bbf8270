package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the InMobi interstitial: loadInterstitial answers onInterstitialLoaded on the main
 * looper, or onInterstitialFailed (invalid request) when the app id is empty; show answers
 * onShowInterstitialScreen, then onDismissInterstitialScreen.
 */
public class IMInterstitial {
    private String appId;
    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String appId) {
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && (appId == null || appId.isEmpty())) {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                } else if (listener != null) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                }
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onShowInterstitialScreen(this);
            listener.onDismissInterstitialScreen(this);
        }
    }
}
