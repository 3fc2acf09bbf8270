/*
 * Handles InMobi interstitial events by writing AdManager.imInterstitialReady and
 * AdManager.adFallbackMode, and reschedules AdManager.inmobiPreloadTask on AdManager.handler after
 * a dismiss or a failure. imInterstitialReady becomes true only in onInterstitialLoaded. Each
 * event writes its own adFallbackMode value: 0 on show, 1 on leaving the app, 2 on load, 3 on
 * failure and 4 on dismiss. Interactions change nothing.
 */
package com.veltalin.libs;

import android.app.Activity;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.Logger;

import java.util.Map;

/**
 * Mirrors InMobi interstitial events into shared AdManager state: the ready flag, adFallbackMode,
 * and when the next inmobiPreloadTask runs.
 */
class InmobiInterstitialListener implements IMInterstitialListener {

    /**
     * Context for the network check when scheduling a preload.
     */
    private final Activity activity;

    InmobiInterstitialListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissInterstitialScreen(IMInterstitial interstitial) {
        AdManager.imInterstitialReady = false;
        Logger.log(
                "Ads.Inmobi",
                "inmobi InterstitialAd onDismissInterstitialScreen,preload next request");

        // nextInt(2)+2 means a dismiss waits 2 or 3 seconds; for example, 2 becomes 2000 ms.
        int nextTime = AdManager.random.nextInt(2) + 2;
        Logger.log("Ads.Inmobi",
                "Preload ad for next request after " + nextTime + " seconds!");

        // Removing first means a dismiss that follows an earlier failure replaces the queued
        // preload instead of adding a second one.
        AdManager.handler.removeCallbacks(AdManager.inmobiPreloadTask);
        if (AdUtils.isNetworkAvailable(activity)) {
            AdManager.handler.postDelayed(AdManager.inmobiPreloadTask, nextTime * 1000);
        } else {
            AdManager.handler.postDelayed(AdManager.inmobiPreloadTask, 30000);
        }
        // adFallbackMode is written after the reschedule, and the value 4 is set only by this
        // handler.
        AdManager.adFallbackMode = 4;
    }

    @Override
    public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
        AdManager.imInterstitialReady = false;
        Logger.log("Ads.Inmobi", "inmobi InterstitialAd onInterstitialFailed...");
        // Unlike the AdMob listeners, a failure here uses nextInt(3)+2, so the wait is 2, 3 or 4
        // seconds.
        int nextTime = AdManager.random.nextInt(3) + 2;
        Logger.log("Ads.Inmobi",
                "Preload ad for next request after " + nextTime + " seconds!");

        AdManager.handler.removeCallbacks(AdManager.inmobiPreloadTask);
        if (AdUtils.isNetworkAvailable(activity)) {
            AdManager.handler.postDelayed(AdManager.inmobiPreloadTask, nextTime * 1000);
        } else {
            AdManager.handler.postDelayed(AdManager.inmobiPreloadTask, 30000);
        }

        AdManager.adFallbackMode = 3;
    }

    /**
     * Interactions leave both the ready flag and adFallbackMode unchanged.
     */
    @Override
    public void onInterstitialInteraction(IMInterstitial interstitial,
                                          Map params) {

    }

    @Override
    public void onInterstitialLoaded(IMInterstitial interstitial) {
        AdManager.imInterstitialReady = true;
        Logger.log("Ads.Inmobi", "inmobi InterstitialAd onInterstitialLoaded...");
        AdManager.adFallbackMode = 2;
    }

    @Override
    public void onLeaveApplication(IMInterstitial interstitial) {
        AdManager.imInterstitialReady = false;
        Logger.log("Ads.Inmobi", "inmobi InterstitialAd onLeaveApplication...");
        // As with the show handler, no preload is scheduled; only the dismiss and failure handlers
        // do that.
        AdManager.adFallbackMode = 1;
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial interstitial) {
        AdManager.imInterstitialReady = false;
        Logger.log("Ads.Inmobi",
                "inmobi InterstitialAd onShowInterstitialScreen...");
        AdManager.adFallbackMode = 0;
    }

}
